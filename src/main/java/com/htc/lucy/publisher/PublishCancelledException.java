package com.htc.lucy.publisher;

/**
 * Unchecked, like the share-service code that throws it expects. It carries no message or
 * cause.
 */
public class PublishCancelledException extends RuntimeException {
}
