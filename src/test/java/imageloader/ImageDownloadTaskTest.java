/*
 * Runs the image download task against a local AdServer that serves a PNG, then checks the shared
 * BitmapCache that both the task and BitmapCache.cacheBitmap fill. The callback gives the task its
 * URL and decode options and records each bitmap or exception in results. run() executes on the
 * test thread, so results follow call order. The cache is the process-wide BitmapCache.INSTANCE,
 * keyed by the decimal hash code of the URL, and native graphics mode lets Robolectric decode the
 * real image size.
 */
package imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The image download task with the bitmap cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloadTaskTest {
    final List<Object> results = new ArrayList<>();

    ImageDownloadCallback callback(String url) {
        return new ImageDownloadCallback() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public BitmapFactory.Options decodeOptions(boolean measure) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = measure;
                return options;
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                results.add(bitmap);
            }

            @Override
            public void onError(Exception e) {
                results.add(e);
            }
        };
    }

    @Test
    public void downloadsCachesAndCallsBack() throws Exception {
        String url;
        try (AdServer server = AdServer.start(new File("src/test/resources/ads/image.png"))) {
            url = server.url() + "/banner.png";
            new ImageDownloadTask(callback(url)).run();
            // the unreachable server's error reaches the callback
            new ImageDownloadTask(callback(server.url().replace("http:", "unknown:"))).run();
        }
        Bitmap bitmap = (Bitmap) results.get(0);
        assertEquals(64, bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());
        assertTrue(results.get(1) instanceof Exception);
        assertSame(bitmap, BitmapCache.INSTANCE.getMemoryCache().get(String.valueOf(url.hashCode())));
    }

    @Test
    public void bitmapCacheKeepsTheFirstBitmapOfAUrl() {
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapCache.cacheBitmap("https://ads.test/a.png", first);
        BitmapCache.cacheBitmap("https://ads.test/a.png", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        BitmapCache.cacheBitmap("", first);
        BitmapCache.cacheBitmap("https://ads.test/b.png", null);
        assertSame(first, BitmapCache.INSTANCE.getMemoryCache().get(String.valueOf("https://ads.test/a.png".hashCode())));
        assertNull(BitmapCache.INSTANCE.getMemoryCache().get(String.valueOf("https://ads.test/b.png".hashCode())));
        // The cache holds at most 30 MiB, whatever the heap: a 32 MiB bitmap is not kept
        BitmapCache.cacheBitmap("https://ads.test/big.png", Bitmap.createBitmap(4096, 2048, Bitmap.Config.ARGB_8888));
        assertNull(BitmapCache.INSTANCE.getMemoryCache().get(String.valueOf("https://ads.test/big.png".hashCode())));
    }
}
