/*
 * Opens PublishMainActivity with the extras it reads, with setUseGDrive off and no share account
 * on the device, then clicks the view whose text is the done string. The click shows a progress
 * alert; the test runs the main looper until a different alert replaces it, checks that its
 * message is the sign-in-failed text, and checks that neither a service nor an activity was
 * started. findText finds the button by a depth-first walk over the window's views.
 */
package com.htc.lucy.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.lucy.R;
import com.htc.lucy.exporter.ExportItem;
import com.htc.lucy.publisher.PostEntry;
import com.htc.lucy.setting.LucyPreferences;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Publishing through the share service with no share account on the device: the first page's
 * "Done" reports the failed sign-in and starts no publish.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishNoAccountTest {

    @Test
    public void doneWithoutAccountShowsSignInFailed() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        LucyPreferences.setUseGDrive(app, false);
        Intent intent = new Intent(app, PublishMainActivity.class);
        // An empty export list is enough, since the flow stops at sign-in before any content is
        // used.
        intent.putParcelableArrayListExtra("export_data", new ArrayList<ExportItem>());
        intent.putExtra("export_account", "alice@example.com");
        intent.putExtra("export_title", "A note");
        intent.putExtra("export_note_id", 1);
        intent.putExtra("export_ps_state", "OK");
        intent.putExtra("export_article", new PostEntry());
        PublishMainActivity activity = Robolectric.buildActivity(PublishMainActivity.class, intent).setup().get();
        // Services started during setup are cleared, so the null check at the end sees only what
        // the click started.
        shadowOf(app).clearStartedServices();

        View done = findText(activity.getWindow().getDecorView(), activity.getString(R.string.operation_done));
        done.performClick();
        // The progress alert is kept so the loop can tell when a different dialog takes its place.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog dialog = progress;
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper every 20 ms for up to 10 seconds while sign-in fails in the
        // background; on timeout dialog is still the progress alert and the message check fails.
        while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == progress && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.export_signin_failed),
                String.valueOf(shadowOf(dialog).getMessage()));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the first TextView, in depth-first order, whose text equals the given string, or
     * null; contentEquals compares any CharSequence, so styled text also matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
