/*
 * Pairs an uploaded object's key, read through getKey, with the PublishTask that produced it.
 */
package com.htc.lucy.publisher;

/*package*/ class PublishResult {

    final PublishTask owner;
    private final String key;

    PublishResult(PublishTask owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    String getKey() {
        return key;
    }

}
