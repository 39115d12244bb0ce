/*
 * Checked exception that wraps a network or encoding failure as its cause.
 */
package com.veldania.net;

/**
 * 网络或编码错误
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
