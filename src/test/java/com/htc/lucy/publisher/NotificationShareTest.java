package com.htc.lucy.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.lucy.blog.FacebookShareDialog;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * After a publish from the editor, one notification per destination ticked on the publish
 * page shares the article's link; the Facebook one opens FacebookShareDialog, which hands the link
 * to the Facebook app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class NotificationShareTest {
    /**
     * setUp installs each package as a share target, and the test passes all of them to publish,
     * which ticks the page rows whose ResolveInfo package is in this list.
     */
    static final String[] SHARE_APPS = { "com.facebook.katana", "com.twitter.android", "com.sina.weibo",
            "com.htc.android.mail" };
    PublishHost host;

    @Before
    public void setUp() throws Exception {
        // false selects the share service rather than Drive, so articles() reads the pages host
        // whose port builds the expected link.
        host = new PublishHost(false);
        for (String app : SHARE_APPS) {
            installShareTarget(app);
        }
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void notificationsShareTheArticleLink() throws Exception {
        host.publish("Shared note", SHARE_APPS);
        // Waiting for the mail notification as well as the index entry; waitFor advances the main
        // looper clock and fails after 60 seconds.
        PublishHost.waitFor(() -> host.articleTitles().contains("Shared note") && notification("com.htc.android.mail") != null);

        // The article id comes from get(0), which holds because this is the only publish.
        String link = "http://127.0.0.1:" + host.server.getPort() + "/lucy/alice/#/article/"
                + host.articles().get(0).getString("id");
        // Facebook is left out here because its notification targets the dialog class, not the
        // package.
        for (String app : new String[] { "com.twitter.android", "com.sina.weibo", "com.htc.android.mail" }) {
            Intent send = notification(app);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // contains allows other text around the link, and the extra itself is the failure
            // message.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        }

        Intent facebook = notification(FacebookShareDialog.class.getName());
        assertEquals(link, facebook.getStringExtra(Intent.EXTRA_TEXT));
        // Only create() runs, so the dialog must have started its share by then.
        Activity dialog = Robolectric.buildActivity(FacebookShareDialog.class, facebook).create().get();
        ShadowActivity.IntentForResult share = shadowOf(dialog).getNextStartedActivityForResult();
        assertNotNull(share);
        assertEquals("com.facebook.katana", share.intent.getPackage());
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        shadowOf(dialog).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertTrue(dialog.isFinishing());
    }

    /** An installed app that takes text shares, as the notifications name their target by it. */
    void installShareTarget(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        // The component with a DEFAULT SEND text/plain filter makes the package resolvable for
        // text shares.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The intent of the notification that targets the given package or activity class. */
    Intent notification(String target) {
        // A notification matches by package for direct shares or by component class for the
        // dialog; the newest match is returned, or null, which the waitFor above relies on.
        return host.notificationIntent(saved -> target.equals(saved.getPackage())
                || (saved.getComponent() != null && target.equals(saved.getComponent().getClassName())));
    }
}
