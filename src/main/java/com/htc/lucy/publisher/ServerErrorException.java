package com.htc.lucy.publisher;

/**
 * Internal exception class to indicate that 'index.json' isn't 200 or 404.
 */
class ServerErrorException extends Exception {
}
