package com.syvotia.license;

/**
 * Thrown when a license cannot be encoded.
 */
public class EncodeLicenseException extends LicenseException 
{
    public EncodeLicenseException() 
    {
    }
}
