/*
 * Holds one shared instance whose verifyLicense returns true only when LicenseUtils accepts this
 * library name and any one of three product names at a fixed version. The products are tried in
 * order, and the checks stop at the first that passes.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseUtils;

class LicenseSwingBean 
{
	private static final LicenseSwingBean INSTANCE = new LicenseSwingBean();
	
	static LicenseSwingBean getInstance()
	{
		return INSTANCE;
	}

	boolean verifyLicense()
	{
		String libraryName = "swingbean";
		String productName1 = "JDataGrid";
		String productName2 = "JComponentSet";
		String productName3 = "JComponentPack";		
		String productVersion = "3.1";
		if (LicenseUtils.verifyLibrary(libraryName) && 
			( 
			  LicenseUtils.verifyProduct(productName1, productVersion) || 
			  LicenseUtils.verifyProduct(productName2, productVersion) || 
			  LicenseUtils.verifyProduct(productName3, productVersion   )))
		{
			return true;
		}
		return false;
	}	
}
