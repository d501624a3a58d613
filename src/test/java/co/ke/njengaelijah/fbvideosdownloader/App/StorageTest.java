/*
 * Checks DBStorage's ordering, lookups and in-progress filter on Robolectric's database, and that
 * the JSONStorage list read from its asset is empty.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import co.ke.njengaelijah.fbvideosdownloader.Models.Video;
import co.ke.njengaelijah.fbvideosdownloader.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only name, url and date are set; the id is left to storage, which gives the first stored
     * record the id 1.
     */
    private static Video video(String name, String url) {
        Video video = new Video();
        video.setName(name);
        video.setUrl(url);
        video.setDate("2026/12/17");
        return video;
    }

    @Test
    public void databaseListsNewestFirstAndLooksUpByIdOrUrl() throws Exception {
        TestServer.resetStatics();
        DBStorage storage = new DBStorage(context);
        storage.addVideo(video("first.mp4", "http://example.test/a"));
        storage.addVideo(video("second.mp4", "http://example.test/b"));

        // A second DBStorage on the same context sees the rows written through the first, newest
        // first.
        DBStorage reopened = new DBStorage(context);
        assertEquals("second.mp4", reopened.getVideos().get(0).getName());
        assertEquals("first.mp4", reopened.getVideos().get(1).getName());
        reopened.addVideo(video("third.mp4", "http://example.test/c"));
        assertEquals("third.mp4", reopened.getVideos().get(0).getName());

        // A lookup matches an id or part of a url; a key that matches nothing, even one containing
        // an apostrophe, yields an empty Video rather than null.
        assertEquals("first.mp4", storage.videoGetVideo("1").getName());
        assertEquals("second.mp4", storage.videoGetVideo("example.test/b").getName());
        assertNull(storage.videoGetVideo("it's missing").getName());
    }

    @Test
    public void inProgressLeavesOutDoneVideosBeforeTheListIsLoaded() throws Exception {
        TestServer.resetStatics();
        DBStorage storage = new DBStorage(context);
        storage.addVideo(video("first.mp4", "u"));
        // saveVideo stores no done flag, so a saved video is in progress
        assertEquals(1, storage.getVideosInProgress().size());
        // The flag is set only on the record that getVideos returned, yet getVideosInProgress then
        // leaves it out, so both read the same loaded records.
        storage.getVideos().get(0).setIsDone(1);
        assertTrue(storage.getVideosInProgress().isEmpty());
    }

    @Test
    public void jsonListComesFromTheAsset() {
        assertEquals(0, new JSONStorage(context).getVideos().size());
    }
}
