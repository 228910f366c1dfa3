/*
 * Empty interface that declares no constants or methods.
 */
package com.htc.lucy.exporter;

public abstract interface ExporterConstants {
}
