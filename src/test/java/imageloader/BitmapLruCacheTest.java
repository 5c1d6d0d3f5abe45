/*
 * Checks that the bitmap LRU cache measures entries in kilobytes and evicts the least recently
 * used one when a put passes its limit.
 */
package imageloader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLruCacheTest {
    @Test
    public void evictsTheLeastRecentlyUsedBitmapByKilobytes() {
        BitmapLruCache cache = new BitmapLruCache(80); // 100x100 ARGB_8888 counts as 39 KB
        cache.put("a", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        cache.put("b", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Reading a makes b the least recently used, so adding c (3 × 39 = 117 > 80) evicts b and
        // leaves 78.
        cache.get("a");
        cache.put("c", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertNotNull(cache.get("a"));
        assertNull(cache.get("b"));
        assertEquals(78, cache.size());
    }
}
