package com.htc.lucy.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.htc.lucy.R;
import com.htc.lucy.blog.PublishActivity;
import com.htc.lucy.browsing.SyncManagerShadow;
import com.htc.lucy.editor.EditorBlockJobsTest;
import com.htc.lucy.editor.EditorJobsTest;
import com.htc.lucy.editor.EditorVideoTest;
import com.htc.lucy.editor.LandingActivity;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Notes typed in the editor and published as blog articles on Google Drive (the Drive
 * stand-in on loopback): the site is deployed once into the account's Drive, both articles land
 * in its index and are readable where Drive hosts them; a publish that finds the Drive full fails
 * with the quota error, and the user's OK cleans its task up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HtmlUnitWebViewShadow.class, SyncManagerShadow.class})
public class DrivePublishTest {
    PublishHost host;

    @Before
    public void setUp() throws Exception {
        host = new PublishHost(true);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void publishesTwoNotesIntoTheDriveSiteIndex() throws Exception {
        host.publish("Drive note one");
        PublishHost.waitFor(() -> host.articleTitles().contains("Drive note one"));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);
        host.publish("Drive note two");
        PublishHost.waitFor(() -> host.articleTitles().contains("Drive note two"));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);

        ArrayList<String> titles = host.articleTitles();
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Drive note one"));
        for (JSONObject article : host.articles()) {
            String page = PublishHost.get(article.getString("url") + "/" + article.getString("content"));
            assertTrue(page, page.contains(article.getString("sid") + " body"));
            try (InputStream thumb = new URL(article.getString("url") + "/" + article.getString("thumb")).openStream()) {
                assertNotNull(BitmapFactory.decodeStream(thumb));
            }
        }

        // the Drive is full: the failure notification opens PublishActivity with the quota error
        host.drive.setStorageLimit(0);
        host.publish("Drive note three");
        PublishHost.waitFor(() -> host.checkTask() == PublishService.ERROR_TASK);
        Intent failure = host.notificationIntent(PublishActivity.class);
        assertEquals(PublishService.ERROR_QUOTA_EXCEEDED, failure.getIntExtra("error", 0));
        Robolectric.buildActivity(PublishActivity.class, failure).create();
        PublishHost.idle();
        assertEquals(host.app.getString(R.string.export_exceed_cloud_quota),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PublishHost.idle();
        host.startNextService(PublishService.ACTION_CLEAN_TASK);
        assertEquals(PublishService.NO_TASK, host.checkTask());
        assertEquals(2, host.articleTitles().size());
    }

    /** A picture inserted from the editor's menu shows on the published article's page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishedArticleShowsTheNotesPicture() throws Exception {
        LandingActivity editor = EditorJobsTest.typeNote("Drive album", "Drive album body");
        EditorBlockJobsTest.insertPicture(editor);
        assertPublishedPicture(editor, "Drive album", "article .htc-ImageBlockElement img, .topbar img, footer img", "src");
    }

    /** A Zoe shot inserted from the editor's menu links, on the published article's page, to its clip's frames. */
    @Test
    @Config(shadows = EditorVideoTest.SurfaceCodec.class)
    public void publishedArticleLinksTheVideosFrames() throws Exception {
        LandingActivity editor = EditorJobsTest.typeNote("Drive clip", "Drive clip body");
        EditorVideoTest.insertZoe(editor);
        assertPublishedPicture(editor, "Drive clip", "article .htc-ZoeBlockElement a", "href");
    }

    /** Publishes the note to Drive; the pictures the article page's elements name in the attribute load and decode. */
    private void assertPublishedPicture(LandingActivity editor, String title, String selector, String attribute) throws Exception {
        host.publish(editor);
        PublishHost.waitFor(() -> host.articleTitles().contains(title));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);

        JSONObject article = host.articles().get(0);
        try (WebClient browser = PublishHost.browser()) {
            HtmlPage page = browser.getPage(article.getString("url") + "/" + article.getString("content"));
            assertTrue(page.querySelectorAll(selector).size() > 0);
            for (org.htmlunit.html.DomNode element : page.querySelectorAll(selector)) {
                String name = ((DomElement) element).getAttribute(attribute);
                WebResponse picture = browser.loadWebResponse(new WebRequest(page.getFullyQualifiedUrl(name)));
                assertEquals(name, 200, picture.getStatusCode());
                assertNotNull(BitmapFactory.decodeStream(picture.getContentAsStream()));
            }
        }
    }
}
