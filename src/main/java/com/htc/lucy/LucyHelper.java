/*
 * Declares an empty final class with no fields or methods.
 */
package com.htc.lucy;

public final class LucyHelper {
}
