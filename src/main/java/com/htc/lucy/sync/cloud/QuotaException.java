/*
 * Unchecked exception with no state, so methods need not declare it.
 */
package com.htc.lucy.sync.cloud;

public class QuotaException extends RuntimeException {
}
