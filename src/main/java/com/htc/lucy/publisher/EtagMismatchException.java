package com.htc.lucy.publisher;

/**
 * Internal exception class to indicate that the published index's etag differs from the expected one.
 */
class EtagMismatchException extends Exception {
}
