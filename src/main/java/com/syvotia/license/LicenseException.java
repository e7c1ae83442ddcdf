package com.syvotia.license;

/**
 * Thrown when a license cannot be created, decoded or encoded.
 */
public class LicenseException extends Exception 
{
    public LicenseException() 
    {
    }
}
