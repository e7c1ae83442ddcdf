package com.syvotia.license;

import java.util.Map;

/**
 * This class maintains a set of methods to produce and maintain License 
 * Objects.
 * 
 */
public abstract class LicenseFactory {
    /**
     * The key for a <code>Map</code> element of type URL in which the location
     * of an X509 certificate file to use for <code>decode</code>.
     */
    public static final String CERT_URL = "cert-url";
    
    /**
     * The key for a <code>Map</code> element of type URL in which the location
     * of a JKS key store to use for <code>encode</code>.
     */
    public static final String KEY_STORE_URL = "key-store-url";

    /**
     * The key for a <code>Map</code> element of type char[] in which the password
     * of the JKS key store to use for <code>encode</code> is specified.
     */
    public static final String KEY_STORE_PASSWORD = "key-store-password";

    /**
     * The alias key for a <code>Map</code> element of type String in which 
     * the alias to the DSA Private Key inside the JKS key store is defined for
     * <code>encode</code>.
     */
    public static final String KEY_ALIAS = "key-alias";
    
    /**
     * If this key is found in the <code>Map</code>, then the encoded text will
     * be broken with a carriage return and new line after the set number of
     * columns.  This value must be either a <code>String</code> value or a
     * <code>Number</code> value.  If the value is not a number or the number
     * is not above zero, then the value will be ignored.
     */
    public static final String ENCODE_STRING_COLUMNS = "ENCODE_STRING_COLUMNS";
    
    /**
     * construct a new instance of LicenseFactory
     */
    LicenseFactory() {          
    }

    /**
     * Creates a single instance of the license factory.
     * @return LicenseFactory a singleton of License Factory for the system.
     */
    public static LicenseFactory getInstance() {
        if (factoryClass == null) {
            factoryClass = classForName("com.syvotia.license.LicenseFactory");
        }
        // Locks on the Class object of LicenseFactory so that only one DefaultLicenseFactory is
        // created when several threads get here first. Every caller then shares that one instance.
        synchronized (factoryClass) {
            if (instance == null) {
                instance = new DefaultLicenseFactory();
            }
        }
        return instance;
    }

    /** 
     * Decode a byte array into a valid license object.
     * 
     * @exception com.syvotia.license.LicenseException if decoding failed or a valid license
     *         object cannot be produced
     */
    public abstract License decodeLicense(byte[] obj, Map params) throws LicenseException;

    /**
     * Encode a license object into a byte array.
     * 
     * @exception com.syvotia.license.LicenseException if the license could not be encoded 
     */
    public abstract byte[] encodeLicense(License obj, Map params) throws LicenseException;

    /**
     * Produce a license object.
     *
     * Creates a new instance of a License Class from the given parameters.
     * @return com.syvotia.license.License a License object
     * @exception com.syvotia.license.LicenseException if there was an error creating the object.
     */
    public abstract License createLicense(Map params) throws LicenseException;

    /**
     * Holds LicenseFactory's own Class object once loaded. It is used only as the lock in
     * getInstance.
     */
    static Class factoryClass;
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static LicenseFactory instance;

	/**
	 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so callers
	 * need no checked-exception handling.
	 */
	static Class classForName(java.lang.String x0) {
		Class ret;
		try {
			ret = Class.forName(x0);
		}
		catch (java.lang.ClassNotFoundException cnfe) {
			// initCause keeps the original ClassNotFoundException as the cause.
			throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe);
		}
		return ret;
	}
}
