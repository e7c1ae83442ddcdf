package com.syvotia.swing.model;

/**
 * A model that can read its source again.
 */
public interface Reloadable {

    void reload();
}
