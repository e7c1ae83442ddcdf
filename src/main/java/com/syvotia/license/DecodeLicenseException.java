package com.syvotia.license;

/**
 * Thrown when license data cannot be decoded into a valid license.
 */
public class DecodeLicenseException extends LicenseException 
{
    public DecodeLicenseException() 
    {
    }
}
