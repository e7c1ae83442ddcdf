package com.syvotia.swing.cell.converter;

/**
 * 转换失败. Unchecked, because renderers and editors call converters without a try block.
 */
public class ConvertException extends RuntimeException {
	public ConvertException() {
	}

	public ConvertException(Throwable cause) {
		super(cause);
	}
}
