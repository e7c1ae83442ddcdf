package com.syvotia.swing;

import javax.swing.event.ListDataListener;

/**
 * The properties shown by a JPropertyGrid: a list of key/value pairs, each optionally in a
 * category.
 */
public interface PropertyGridModel {

    int getCount();

    Object getKey(int index);

    Object getValue(int index);

    void setValue(int index, Object value);

    Class getClass(int index);

    boolean isEditable(int index);

    int getCategoryCount();

    String getCategoryName(int categoryIndex);

    /**
     * @return the category of the property, or -1 if it belongs to none
     */
    int getCategoryIndex(int propertyIndex);

    void addListDataListener(ListDataListener l);

    void removeListDataListener(ListDataListener l);
}
