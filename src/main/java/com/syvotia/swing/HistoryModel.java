package com.syvotia.swing;

/**
 * The browsing history behind a JNavigationBar. The bar only stores it and reports it through
 * its "model" property.
 */
public interface HistoryModel {
}
