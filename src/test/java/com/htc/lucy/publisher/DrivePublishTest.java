package com.htc.lucy.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J43: notes published as blog articles on Google Drive (the Drive stand-in on loopback): the site
 * is deployed once into the account's Drive and both articles land in its index.
 */
@RunWith(RobolectricTestRunner.class)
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
        host.publish("Drive note one", new ArrayList<PublishShareItem>());
        PublishHost.waitFor(() -> host.articleTitles().contains("Drive note one"));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);
        host.publish("Drive note two", new ArrayList<PublishShareItem>());
        PublishHost.waitFor(() -> host.articleTitles().contains("Drive note two"));

        ArrayList<String> titles = host.articleTitles();
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Drive note one"));
    }
}
