/*
 * Checked exception type for export failures, declaring no fields or methods.
 */
package com.htc.lucy.exporter;

public class ExportException extends Exception {
}
