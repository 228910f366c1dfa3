/*
 * Declares a package-private class with no fields or methods.
 */
package com.htc.lucy.publisher;

class EmptyPublisherHelper {
	
}
