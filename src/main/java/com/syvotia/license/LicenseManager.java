package com.syvotia.license;

import java.util.Iterator;

/**
 * Keeps the license data the system has obtained and answers whether a library is licensed.
 */
public abstract class LicenseManager 
{
    private static LicenseManager instance;

    LicenseManager() 
    {
    }

    public static synchronized LicenseManager getInstance() 
    {
        if (instance == null) {
            instance = new DefaultLicenseManager();
        }
        return instance;
    }

    /**
     * Adds the license data when it decodes to a valid license; invalid data is dropped.
     */
    public abstract void addLicenseData(String data);

    /**
     * @see LicenseManager#removeLicenseData(String)
     */
    public abstract void removeLicenseData(String data);

    public abstract void clearLicenseData();

    /**
     * @return an Iterator over the License objects
     */
    public abstract Iterator getAllLicense();

    /**
     * True if the license information for that library is valid.
     */
    public abstract boolean containsLibrary(String name);
}
