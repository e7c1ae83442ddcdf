package com.syvotia.formula;

/**
 * Implemented by objects that can report a text form through getText.
 */
interface Describable {

    /**
     * Gets the text representation of this object.
     *
     * @return The text.
     */
    String getText();

}
