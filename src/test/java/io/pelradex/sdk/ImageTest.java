/*
 * Checks the SDK's image cache from the outside: requestImage downloads a URL from the local test
 * server and answers through a Unity message, which await finds by polling the log, while
 * getImagePath reports the cached file or null. The success, failure and preload cases each wait
 * for their own message before looking at the cache.
 */
package io.pelradex.sdk;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageTest extends SdkTestBase {

    /** The loader works on its own threads: waits for the first message under that name. */
    private String await(String method) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the AssertionError below ends the
        // test.
        for (int i = 0; i < 500; i++) {
            // Runs what was posted to the main looper before each look at the log, so a result
            // handed back there is logged in this same round.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> found = unity(method);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + method);
    }

    @Test
    public void aRequestedImageIsCachedUntilTheCacheIsCleared() throws Exception {
        String url = server.getBaseUrl() + "/images/item-10.png";
        sdk.requestImage(url, 10, "item", null);
        JSONObject success = new JSONObject(await("ImageLoadSuccess"));

        String path = success.getString("localPath");
        assertEquals(path, sdk.getImagePath(url));
        // localPath is a file URI string: new File(URI) accepts only an absolute file URI, and a
        // length above 0 shows bytes were written.
        assertTrue(new File(URI.create(path)).length() > 0);
        // The context given to requestImage comes back with the same id and type.
        assertEquals(10, success.getJSONObject("imageContext").getInt("id"));
        assertEquals("item", success.getJSONObject("imageContext").getString("imageType"));

        sdk.clearDiskCache();
        assertNull(sdk.getImagePath(url));
    }

    @Test
    public void anImageUrlThatFailsIsReported() throws Exception {
        String url = server.getBaseUrl() + "/images/missing.png";
        sdk.requestImage(url, 3, "bundle", null);
        JSONObject failed = new JSONObject(await("ImageLoadFailed"));

        assertEquals(url, failed.getJSONObject("imageContext").getString("imageUrl"));
        assertEquals("ImageLoadFailedError", failed.getJSONObject("errorCode").getString("name"));
        // A failed download leaves nothing cached under that URL.
        assertNull(sdk.getImagePath(url));
    }

    @Test
    public void preloadLoadsEveryImageOfTheGameData() throws Exception {
        consent();
        sdk.init(true, true);
        settle();
        sdk.preloadItemAndBundleImages();
        await("ImagePreloadingCompleted");

        // Each image must be cached once the completion message has arrived; assertNotNull names
        // the missing file on failure.
        for (String file : new String[]{"currency-1.png", "item-10.png", "bundle-100.png"}) {
            assertNotNull(file, sdk.getImagePath(server.getBaseUrl() + "/images/" + file));
        }
    }
}
