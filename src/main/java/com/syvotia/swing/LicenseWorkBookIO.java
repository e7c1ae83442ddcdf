/*
 * Holds one shared instance whose verifyLicense returns true only when LicenseUtils accepts this
 * library name and either of two product names at a fixed version; the result is recomputed on
 * each call.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseUtils;

class LicenseWorkBookIO 
{
	private static final LicenseWorkBookIO INSTANCE = new LicenseWorkBookIO();
	
	static LicenseWorkBookIO getInstance()
	{
		return INSTANCE;
	}

	boolean verifyLicense()
	{
		String libraryName = "workbookio";
		String productName1 = "JDataGrid";
		String productName2 = "JComponentPack";
		String productVersion = "3.1";
		if (LicenseUtils.verifyLibrary(libraryName) && 
			(LicenseUtils.verifyProduct(productName1, productVersion) || 
			 LicenseUtils.verifyProduct(productName2, productVersion)))
		{
			return true;
		}
		return false;	
	}
}
