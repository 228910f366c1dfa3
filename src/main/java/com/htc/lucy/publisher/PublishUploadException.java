package com.htc.lucy.publisher;

/**
 * This is a checked exception, so callers must catch or declare it. It carries no message or
 * cause.
 */
public class PublishUploadException extends Exception {
}
