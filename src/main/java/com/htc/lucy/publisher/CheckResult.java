/*
 * Result of a Drive permission check, holding a status and an error.
 */
package com.htc.lucy.publisher;

public class CheckResult extends PreprocessResult {
	public CheckResult() {
		super();
	}

}
