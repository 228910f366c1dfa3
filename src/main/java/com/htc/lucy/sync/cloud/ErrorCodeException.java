/*
 * Checked exception that carries one int code, set at construction and read back through getCode.
 */
package com.htc.lucy.sync.cloud;

public class ErrorCodeException extends Exception {
	private int code = 0;
	public ErrorCodeException(int r) {
		code = r;
	}
	public int getCode() {
		return code;
	}
}
