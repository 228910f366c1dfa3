/*
 * Reads a template's properties into the helper's support flags and sizes. It then posts
 * TemplateReadyNotifier to the web view so the host can learn the template is ready.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.doc.layoutEngine.api.Template;

import org.json.JSONObject;

class TemplatePropsLoader implements Runnable {
    final EditorHelper helper;
    final Template propsSource;
    final boolean notifyReady;

    TemplatePropsLoader(EditorHelper owner, Template template, boolean notify) {
        helper = owner;
        propsSource = template;
        notifyReady = notify;
    }

    @Override
    public void run() {
        try {
            JSONObject props = propsSource.getProps();
            // Keys are read in order and a missing one throws, so a failure at inlineImage leaves
            // audioBoxSupported set and the later fields unchanged.
            helper.audioBoxSupported = props.getBoolean("audioBox");
            helper.inlineImageSupported = props.getBoolean("inlineImage");
            helper.inlineAudioSupported = props.getBoolean("inlineAudio");
            // The insertPhotoLimit value is stored in savedCursorPosition.
            helper.savedCursorPosition = props.getInt("insertPhotoLimit");
            helper.templateWidth = props.getInt("preferImageSize");

            if (helper.selectInsertableArea() == null) {
                helper.insertableAreaSupported = false;
            } else {
                helper.insertableAreaSupported = true;
            }
        } catch (Exception e) {
            Log.e("Lucy", "initTemplateProps fail");
            e.printStackTrace();
        } finally {
            // The finally block posts the notifier even when reading failed, as long as the helper
            // still has a web view.
            EditorWebView view = helper.webView;
            if (view != null) {
                view.post(new TemplateReadyNotifier(this));
            }
        }
    }
}
