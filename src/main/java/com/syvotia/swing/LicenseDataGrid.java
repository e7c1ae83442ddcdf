/*
 * Holds one shared instance whose verifyLicense returns true only when LicenseUtils accepts this
 * library name and either of two product names at a fixed version; short-circuiting skips the
 * second product once the first passes.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseUtils;

class LicenseDataGrid 
{
	private static final LicenseDataGrid INSTANCE = new LicenseDataGrid();
	
	static LicenseDataGrid getInstance()
	{
		return INSTANCE;
	}

	boolean verifyLicense()
	{
		String libraryName = "datagrid";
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
