/*
 * Package-private class that declares no fields or methods.
 */
package com.htc.lucy.exporter;

class ExportHelper {
}
