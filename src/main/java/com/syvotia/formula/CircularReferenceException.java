/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.syvotia.formula;

/**
 * 环状引用异常
 * 
 */
public class CircularReferenceException extends RuntimeException {

	public CircularReferenceException() {
	}

	public CircularReferenceException(String msg) {
		super(msg);
	}
}
