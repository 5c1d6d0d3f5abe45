/*
 * Exercises MemoryCallbacks and MemoryCalculator on Robolectric's shadow connectivity and activity
 * services. A stub ImageLoader records every trim level it receives, so the test sees which memory
 * signals the callbacks forward and in what form. The network test builds the callbacks and then
 * drives the one NetworkCallback they registered by hand. Before each event it changes the
 * shadow's network list to match, and it finally checks that shutdown unregisters that callback.
 */
package app.image.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import app.imageloader.ImageLoader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The image loader's system callbacks (network monitor, memory trimming) and its memory calculator. */
@RunWith(RobolectricTestRunner.class)
public class MemoryCallbacksTest {
    /**
     * Filled by the stub loader's onTrimMemory and compared at the end.
     */
    final List<Integer> trimmed = new ArrayList<>();
    final ImageLoader loader = new ImageLoader() {
        @Override
        public Object getLogger() {
            return null;
        }

        @Override
        public void onTrimMemory(int level) {
            trimmed.add(level);
        }
    };

    @Test
    public void networkMonitorReportsConnectivityChanges() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // a normal permission, which Android grants the app that declares it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Gives the active network internet capability, so the callbacks start out active.
        shadowOf(manager).setNetworkCapabilities(network, internet);
        MemoryCallbacks callbacks = new MemoryCallbacks(loader, context, true);
        assertTrue(callbacks.getActive());
        // The callback that the constructor registered with the connectivity service.
        ConnectivityManager.NetworkCallback monitor = shadowOf(manager).getNetworkCallbacks().iterator().next();

        // The network is removed before onLost and added back before onAvailable, so the shadow's
        // state agrees with each event that is delivered.
        shadowOf(manager).removeNetwork(network);
        monitor.onLost(network);
        assertFalse(callbacks.getActive());
        shadowOf(manager).addNetwork(network, manager.getNetworkInfo(network));
        monitor.onAvailable(network);
        assertTrue(callbacks.getActive());

        callbacks.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // onTrimMemory passes its level through unchanged, while onLowMemory reaches the loader as
        // TRIM_MEMORY_COMPLETE.
        callbacks.onLowMemory();
        assertEquals(List.of(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, ComponentCallbacks2.TRIM_MEMORY_COMPLETE), trimmed);
        callbacks.shutdown();
        // shutdown leaves no network callback registered.
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void memoryCalculatorSizesCaches() {
        Context context = RuntimeEnvironment.getApplication();
        int memoryClass = context.getSystemService(android.app.ActivityManager.class).getMemoryClass();
        // The memory cache is the fraction times the memory class in megabytes, in bytes; for
        // example, 0.2 of a 64 MB class is (long)(64 * 0.2 * 1048576) = 13421772.
        assertEquals((long) (memoryClass * 0.2 * 1024 * 1024), MemoryCalculator.INSTANCE.memoryCacheSize(context, 0.2));
        File dir = MemoryCalculator.INSTANCE.imageCacheDir(context);
        assertTrue(dir.isDirectory());
        long disk = MemoryCalculator.INSTANCE.diskCacheSize(dir);
        // Whatever free space the directory's volume has, the disk cache stays between 10 MB and
        // 250 MB.
        assertTrue(disk >= 10 * 1024 * 1024L && disk <= 250 * 1024 * 1024L);
        // A path that does not exist gets the 10 MB floor.
        assertEquals(10 * 1024 * 1024L, MemoryCalculator.INSTANCE.diskCacheSize(new File(dir, "missing/volume")));
        // Bytes are width times height times bytes per pixel: 10 * 10 * 2 for RGB_565 and 10 * 10
        // * 4 for ARGB_8888.
        assertEquals(200, MemoryCalculator.INSTANCE.bitmapByteCount(10, 10, Bitmap.Config.RGB_565));
        assertEquals(400, MemoryCalculator.INSTANCE.bitmapByteCount(10, 10, Bitmap.Config.ARGB_8888));
    }
}
