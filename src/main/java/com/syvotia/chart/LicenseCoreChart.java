/*
 * Reports whether this library may run. The answer is true only when the library check for this
 * library name passes and at least one of two product checks, made at the same version, also
 * passes. Callers reach the single shared instance through getInstance.
 */
package com.syvotia.chart;

import com.syvotia.license.LicenseUtils;

/**
 * 此类检查图表库是否已授权
 */
class LicenseCoreChart {
    
    private static final LicenseCoreChart INSTANCE = new LicenseCoreChart();

    static LicenseCoreChart getInstance() {
        return INSTANCE;
    }
    
    /**
     * 检查授权
     */
    boolean verifyLicense() {
        String libraryName = "corechart";
        
        String productName1 = "JDataGrid";
        String productName2 = "JComponentPack";
        
        String productVersion = "3.1";
        // The || short-circuits, so the second product is checked only when the first check fails.
        if (LicenseUtils.verifyLibrary(libraryName) 
                && (LicenseUtils.verifyProduct(productName1, productVersion)
                || LicenseUtils.verifyProduct(productName2, productVersion))) {
            return true;
        }
        return false;
    }
}
