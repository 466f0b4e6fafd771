/*
 * Checked exception with a message and, from the second constructor only, an extra string that
 * getExtra returns; otherwise getExtra gives null.
 */
package com.midelix.tutu.exception;

/**
 * 
 * 异常
 * 
 */
public class TutuException extends Exception {

	private static final long serialVersionUID = 1L;

	public TutuException(String msg) {
		super(msg);
	}

	private String mExtra;

	public TutuException(String msg, String extra) {
		super(msg);
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}
}
