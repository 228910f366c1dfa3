/*
 * Activity that reads a share subject, link, picture and optional description from its launching
 * intent, builds a Facebook share dialog from them and presents it straight away in onCreate. The
 * UiLifecycleHelper is created with no session callback and is fed every lifecycle call, so it can
 * track the pending dialog call. The dialog's outcome arrives in onActivityResult, where a
 * FacebookShareCallback finishes this activity; onPause finishes it as well.
 */
package com.htc.lucy.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.htc.lucy.R;
import com.htc.lucy.util.AppConfig;

public class FacebookShareDialog extends Activity
{
    private UiLifecycleHelper uiHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String extraName = null;
        String extraLink = null;
        String extraPicture = null;
        String extraDescription = null;
        Intent intent = getIntent();
        if (intent != null)
        {
            extraName = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            extraLink = intent.getStringExtra(Intent.EXTRA_TEXT);
            extraPicture = intent.getStringExtra(Intent.EXTRA_STREAM);
            // Subject, link and picture are all required; if any one is null or empty, the
            // activity is asked to finish.
            if (TextUtils.isEmpty(extraPicture) || TextUtils.isEmpty(extraLink) || TextUtils.isEmpty(extraName))
            {
                if (AppConfig.debugMode)
                {
                    Log.e("Lucy", "FacebookShareDialog intent extra is null");
                }
                this.finish();
            }
            extraDescription = intent.getStringExtra("facebook_extra_description");
            // A null, empty or whitespace-only description becomes the empty string before it
            // reaches the builder.
            if (TextUtils.isEmpty(extraDescription) || extraDescription.trim().isEmpty())
            {
                extraDescription = "";
            }
        }
        else
        {
            if (AppConfig.debugMode)
            {
                Log.e("Lucy", "FacebookShareDialog intent is null");
            }
            this.finish();
        }
        // With a null status callback, outcomes are handled only by the dialog callback passed in
        // onActivityResult.
        this.uiHelper = new UiLifecycleHelper(this, null);
        this.uiHelper.onCreate(savedInstanceState);

        FacebookDialog.ShareDialogBuilder builder =
                new FacebookDialog.ShareDialogBuilder(this)
                .setApplicationName(getString(R.string.facebook_shareitem_via))
                .setDescription(extraDescription)
                .setName(extraName)
                .setCaption(getString(R.string.facebook_shareitem_caption))
                .setLink(extraLink)
                .setPicture(extraPicture);

        FacebookDialog shareDialog = builder.build();
        // present() launches the share UI; tracking the returned pending call lets uiHelper match
        // the later activity result to this dialog.
        uiHelper.trackPendingDialogCall(shareDialog.present());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh callback is built for each result; it needs only this activity so that it can
        // finish it.
        FacebookDialog.Callback dialogCallback = new FacebookShareCallback(FacebookShareDialog.this);
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the helper's state alongside the activity's keeps the tracked pending call across
        // recreation.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        uiHelper.onPause();
        // Finishing on every pause ends this activity whenever another activity comes to the
        // front.
        FacebookShareDialog.this.finish();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        uiHelper.onDestroy();
    }
}
