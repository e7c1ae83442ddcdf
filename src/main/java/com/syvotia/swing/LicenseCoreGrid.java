/*
 * Holds one shared instance whose verifyLicense returns true only when LicenseUtils accepts this
 * library name and either of two product names at a fixed version; the product checks run only
 * after the library passes.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseUtils;

class LicenseCoreGrid 
{
	private static final LicenseCoreGrid INSTANCE = new LicenseCoreGrid();
	
	static LicenseCoreGrid getInstance()
	{
		return INSTANCE;
	}

	boolean verifyLicense()
	{
		String libraryName = "coregrid";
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
