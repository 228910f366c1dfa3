/*
 * Preprocess outcomes; PreprocessListener treats every value except OK as failure.
 */
package com.htc.lucy.publisher;

public enum PreprocessStatus {
	OK, NeedRequestPermission, Fail;
}
