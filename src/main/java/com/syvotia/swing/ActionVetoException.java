package com.syvotia.swing;

/**
 * Thrown by a bean's doBeforeClose to cancel the close.
 */
public class ActionVetoException extends Exception {

    public ActionVetoException(String message) {
        super(message);
    }
}
