/*
 * Checks JsonFetcher.fetchContent against the local FeedServer. For a feed the server has, it must
 * return that file's text exactly, and for a URL the server answers with 404 it must return null.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import feedserver.FeedServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFetcherTest {
    @Test
    public void fetchesTheBodyOfA200AndNullForA404() throws Exception {
        FeedServer.start();
        String path = "newsportal.example/json-feed/all-menu.json";
        // The expected body is read from the same file FeedServer serves under FEEDS. The
        // comparison therefore covers the whole text after UTF-8 decoding.
        String body = new String(Files.readAllBytes(new File(FeedServer.FEEDS, path).toPath()), StandardCharsets.UTF_8);

        assertEquals(body, new JsonFetcher().fetchContent("https://" + path));
        assertNull(new JsonFetcher().fetchContent("https://newsportal.example/json-feed/no-such-feed.json"));
    }
}
