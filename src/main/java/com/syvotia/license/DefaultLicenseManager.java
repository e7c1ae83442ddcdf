/*
 * Keeps a list of license strings that persist in user Preferences under the keys licenseData.0,
 * licenseData.1 and upward. Each string is accepted only if LicenseFactory can decode it with the
 * bundled LicenseData resource as cert-url. Each decoded License is cached in licenseMap under its
 * string. The constructor loads the stored entries, and add, remove and clear change the list and
 * the stored keys together. getAllLicense yields decoded License objects, and containsLibrary
 * searches them.
 */
package com.syvotia.license;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

class DefaultLicenseManager extends LicenseManager 
{
    private static final String LICENSE_DATA_PREFIX = "licenseData.";
    private static final Logger log;
    static {
        log = Logger.getLogger(DefaultLicenseManager.class.getName());
    }
    
    /**
     * Raw license strings in order; the same string can appear more than once because adding does
     * not check for duplicates.
     */
    private List dataList;
    /**
     * Cache from a license string to its decoded License, filled by verifyLicense and by the
     * iterator and shared by both.
     */
    private Map licenseMap;
    
    DefaultLicenseManager() 
    {
        dataList = Collections.synchronizedList(new ArrayList());
        licenseMap = Collections.synchronizedMap(new HashMap());
        try {
            Preferences prefs = 
                    Preferences.userNodeForPackage(LicenseManager.class);
            
            int next = 0;
            // Valid entries are gathered locally and copied into dataList only when the scan ends,
            // so an exception during the scan leaves dataList empty.
            List l = new ArrayList();
            // Reads licenseData.0, licenseData.1 and so on, stopping at the first missing key;
            // entries after a gap are never loaded.
            while (true) {
                String key = new StringBuffer()
                    .append(LICENSE_DATA_PREFIX).append(next).toString();
                String value = prefs.get(key, null);
                if (value != null) {
                    // An entry that fails to decode is left out of the list but stays in
                    // preferences; verifyLicense has already cached the ones that pass.
                    if (verifyLicense(value)) {
                        l.add(value);
                    }
                    
                }
                else {
                    dataList.addAll(l);
                    if (log.isLoggable(Level.FINE)) {
                        log.log(Level.FINE, "dataList=" + dataList);
                    }
                    break;
                }
                ++next;
            }
        }
        catch (Exception e) {}
    }
    
    public void addLicenseData(String data) 
    {
        // Rejects data that does not decode; a null argument throws from getBytes inside
        // verifyLicense instead of returning.
        if (!verifyLicense(data)) {
            return;
        }
        if (dataList.add(data)) {
            try {
                // The key number is the new entry's list position: with two entries already
                // listed, the data is stored as licenseData.2.
                int index = dataList.size() - 1;
                Preferences prefs = 
                    Preferences.userNodeForPackage(LicenseManager.class);
                String key = new StringBuffer()
                    .append(LICENSE_DATA_PREFIX).append(index).toString();
                prefs.put(key, data);
            }
            catch (Exception e) {}
        }
    }
    
    public void removeLicenseData(String data) 
    {
        // Only the first occurrence is removed, yet its cached License is dropped even if a
        // duplicate stays, so the iterator decodes that duplicate again.
        int index = dataList.indexOf(data);
        if (index != -1) {
            licenseMap.remove(data);
            dataList.remove(data);
            int index2 = dataList.size();
            try {
                Preferences prefs = 
                    Preferences.userNodeForPackage(LicenseManager.class);
                // shift the stored entries after the removed one down by one
                for (int i = index; i <= index2; ++i) {
                    // Example: removing A from [A, B, C] gives index 0 and index2 2; key 0 gets B,
                    // key 1 gets C, and key 2 is only deleted.
                    String key = new StringBuffer()
                        .append(LICENSE_DATA_PREFIX).append(i).toString();
                    prefs.remove(key);
                    if (i != index2) {
                        prefs.put(key, (String) dataList.get(i));
                    }
                }
            }
            catch (Exception e) {}
        }
    }
    
    public void clearLicenseData() 
    {
        dataList.clear();
        licenseMap.clear();
        
        try {
            Preferences prefs = 
                Preferences.userNodeForPackage(LicenseManager.class);
            // Memory is already cleared; this deletes keys from licenseData.0 up to the first
            // missing one, so keys past a gap remain stored.
            int next = 0;
            while (true) {
                String key = new StringBuffer()
                    .append(LICENSE_DATA_PREFIX).append(next).toString();
                String value = prefs.get(key, null);
                if (value != null) {
                    prefs.remove(key);
                }
                else {
                    break;
                }
                ++next;
            }
        }
        catch (Exception e) {}
    }
    
    public Iterator getAllLicense() 
    {
        // The iterator yields License objects, not strings, decoding an entry only when it is
        // missing from licenseMap and caching the result.
        return new Iterator() {
            private Iterator it = dataList.iterator();
            
            public boolean hasNext() 
            {
                return it.hasNext();
            }

            public Object next() 
            {
                String data = (String) it.next();
                if (licenseMap.containsKey(data)) {
                    return (License) licenseMap.get(data);
                }
                try {
                    Map params = new HashMap();
                    params.put("cert-url", getClass()
                            .getResource("/com/syvotia/license/LicenseData"));
                    License l = LicenseFactory.getInstance()
                        .decodeLicense(data.getBytes(),params);
                    licenseMap.put(data, l);
                    return l;
                }
                catch (LicenseException ex) {
                    ex.printStackTrace();
                    // A string that no longer decodes becomes an unchecked RuntimeException, which
                    // containsLibrary catches for each entry.
                    throw new RuntimeException("Invalid License Data");
                }
            }

            public void remove() 
            {
                // Removal through the iterator is refused; removeLicenseData keeps the list, cache
                // and preferences in step.
                throw new UnsupportedOperationException();
            }
            
        };
    }
    
    /**
     * Decodes the string's bytes and caches the License so later iteration skips decoding; only
     * LicenseException counts as invalid, and other exceptions reach the caller.
     */
    private boolean verifyLicense(String data) 
    {
        try {
            Map params = new HashMap();
            params.put("cert-url", getClass().getResource("/com/syvotia/license/LicenseData"));
            License l = LicenseFactory.getInstance().decodeLicense(
                    data.getBytes(), params);
           licenseMap.put(data, l);
           return true;
        }
        catch (LicenseException ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    public boolean containsLibrary(String name) 
    {
        // An exception from one license skips just that license, so one bad entry does not end the
        // search; the first license containing the library returns true.
        Iterator i = getAllLicense();
        while (i.hasNext()) {
            try {
                License l = (License) i.next();
                if (l.containsLibrary(name)) {
                    return true;
                }
            }
            catch (Exception e) {}
        }
        return false;
    }
}
