/*
 * A public final class with no members; it holds nothing.
 */
package com.htc.lib1.dialog;

public final class LicenseHolder {
}
