package com.syvotia.license;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * This class maintains the current list of licenses that the system has 
 * obtained.  This Preferences-based implementation of the License Manager
 * maintains the current set of licenses and persists them in the user
 * preferences.
 * 
 */
class PreferenceLicenseManager extends LicenseManager {
    private static final String LICENSE_DATA_PREFIX = "licenseData.";

    private List licenses = Collections.synchronizedList(new ArrayList());
    private Map licenseCache = Collections.synchronizedMap(new HashMap());
    
    /** Creates a new instance of PreferenceLicenseManager */
    PreferenceLicenseManager() {
        // load up the licenses from Preferences
        try {
            Preferences prefs = Preferences.userNodeForPackage(LicenseManager.class);
            List mylicenses = new ArrayList();
            int index = 0;
            // Entries are stored as licenseData.0, licenseData.1 and so on, and reading stops at
            // the first missing index, so the keys must stay contiguous. Invalid entries are
            // skipped but not removed from preferences.
            while (true) {
                String key = LICENSE_DATA_PREFIX + index;
                String data = prefs.get(key,null);
                if (data == null) {
                    // no more stored entries
                    break;
                } else {
                    if (isValidLicense(data)) {
                        mylicenses.add(data);
                    }
                }
                index++;
            }
            // Added only after the whole loop finishes, so a preferences error during reading
            // leaves the list empty.
            licenses.addAll(mylicenses);
        } catch (Exception e) {
            // ignore errors out of prefs
        }
    }
    
    /**
     * Add another encoded license to the system.  If the LicenseData provided
     * is not valid, then the data will not be added.
     * 
     * @param licenseData the encoded license data
     */
    public void addLicenseData(String licenseData) {
        if (!isValidLicense(licenseData)) {
            return;
        } else if (licenses.add(licenseData)) {
            // got a new one to add.  Try to flush it out
            try {
                int index = licenses.size() - 1;
                Preferences prefs = Preferences.userNodeForPackage(LicenseManager.class);
                String key = LICENSE_DATA_PREFIX + index;
                prefs.put(key,licenseData);
            } catch (Exception e) {
                // ignore errors at this point
            }
        }
    }
    
    /**
     * Removes the license from the list of licenses.
     * @param licenseData the encoded license data
     * @see com.syvotia.license.LicenseManager#removeLicenseData(java.lang.String)
     */
    public void removeLicenseData(String licenseData) {
        int index = licenses.indexOf(licenseData);
        if (index == -1) {
            return;
        }
        licenseCache.remove(licenseData);
        // Only the first equal entry is removed. A remaining duplicate stays stored, and because
        // its cache entry is gone it is decoded again on next access.
        licenses.remove(licenseData);
        // attempt to update the prefs
        int size = licenses.size();
        try {
            Preferences prefs = Preferences.userNodeForPackage(LicenseManager.class);
            // Shifts later entries down by one key. For example, with A, B and C stored, removing
            // B at index 1 leaves size 2: key 1 receives C and key 2 is removed.
            for (int i=index; i<=size; i++) {
                String key = LICENSE_DATA_PREFIX + i;
                prefs.remove(key);
                if (i != size) {
                    prefs.put(key,(String)licenses.get(i));
                }
            }
        } catch (Exception e) {
            // ignore errors at the point
        }
    }
    
    /**
     * clear out all of the knowledge of the license data
     */
    public void clearLicenseData() {
        licenses.clear();
        licenseCache.clear();
        // remove the stored entries as well
        try {
            Preferences prefs = Preferences.userNodeForPackage(LicenseManager.class);
            // Removes keys from 0 up to the first gap.
            int i=0;
            while (true) {
                String key = LICENSE_DATA_PREFIX + i;
                String val = prefs.get(key, null);
                if (val == null) {
                    break;
                }
                prefs.remove(key);
                i++;
            }
        } catch (Exception e) {
            // ignore problem
        }
    }

    /**
     * This method provides an iterator over the set of known License's.
     * The iterator does not support removal.
     * In order to uninstall a license, the removeLicenseData method must
     * be explicitly called.
     * License data that is not cached yet is decoded on access and
     * the result is cached for future requests.
     * @return Iterator all of the licenses available to the system
     * @see com.syvotia.license.LicenseManager#getAllLicense()
     */
    public Iterator getAllLicense() {
        return new Iterator() {
            private Iterator iterator = getLicenseList().iterator();
            public boolean hasNext() {
                return iterator.hasNext();
            }
            public Object next() {
                String key = (String)iterator.next();
                if (getLicenseCache().containsKey(key)) {
                    // get the next license
                    return (License)getLicenseCache().get(key);
                } else {
                    // create a new license
                    try {
                        Map params = new HashMap();
                        // The certificate comes from this classpath resource. If the resource is
                        // absent, decoding fails and next throws RuntimeException.
                        params.put(LicenseFactory.CERT_URL,getClass().getResource("/com/syvotia/license/LicenseData"));
                        License license = LicenseFactory.getInstance().decodeLicense(key.getBytes(),params);
                        getLicenseCache().put(key,license);
                        return license;
                    } catch (LicenseException e) {
                        e.printStackTrace();
                        throw new RuntimeException("Invalid License Data");
                    }
                }
            }
            public void remove() {
                // unfortunately, we don't know how to remove from the list
                throw new UnsupportedOperationException();
            }
        };
    }
    
    /**
     * checks to see if there is enough information to validate the data.  If it is
     * validate, cache the license
     */
    private boolean isValidLicense(String licenseData) {
        // Valid here means decodeLicense succeeded. An expired license still decodes and is kept,
        // with its expired flag set. Success also fills the cache, so iteration does not decode
        // the entry again.
        try {
            Map params = new HashMap();
            params.put(LicenseFactory.CERT_URL,getClass().getResource("/com/syvotia/license/LicenseData"));
            License license = LicenseFactory.getInstance().decodeLicense(licenseData.getBytes(),params);
            // found a valid license, save the license in cache for later
            licenseCache.put(licenseData, license);
            return true;
        } catch (LicenseException e) {
			e.printStackTrace();
            return false;
        }
    }
    
    private List getLicenseList() {
        return licenses;
    }
    private Map getLicenseCache() {
        return licenseCache;
    }
    
    /**
     * Method to determine if there is a license for the library.  The license
     * information for that library is valid.
     * @param libraryName the library name
     * @return boolean <code>true</code> if there is a valid license for the library.
     */
    public boolean containsLibrary(String libraryName) {
        // A license that fails to decode is skipped rather than ending the search.
        for (Iterator iter = getAllLicense(); iter.hasNext();) {
            try {
              License element = (License)iter.next();
              if (element.containsLibrary(libraryName)) {
                  return true;
              }
            } catch (Exception e) {
                // continue on for now.
            }
        }
        return false;
    }
}
