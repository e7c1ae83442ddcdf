/*
 * Holds one shared instance whose verifyLicense returns true only when LicenseUtils accepts the
 * library name and at least one of two product names at a fixed version string; the result is not
 * stored here.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseUtils;

class LicenseComponentSet
{
	private static final LicenseComponentSet INSTANCE = new LicenseComponentSet();
	
	static LicenseComponentSet getInstance()
	{
		return INSTANCE;
	}

	boolean verifyLicense()
	{
		String libraryName = "componentset";
		String productName1 = "JComponentSet";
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
