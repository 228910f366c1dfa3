/*
 * Runs on the UI thread after TemplatePropsLoader and calls onTemplateReady only when the loader
 * was told to notify and a host callback exists.
 */
package com.htc.lucy.editor;

class TemplateReadyNotifier implements Runnable {
    final TemplatePropsLoader loader;

    TemplateReadyNotifier(TemplatePropsLoader owner) {
        loader = owner;
    }

    @Override
    public void run() {
        if (loader.helper.hostCallback != null) {
            if (loader.notifyReady) {
                loader.helper.hostCallback.onTemplateReady();
            }
        }
    }
}
