/*
 * Bridges system memory and connectivity callbacks to an image loader that it holds only weakly,
 * so being registered with the Context does not keep the loader alive. Every callback first checks
 * the reference and, once the loader is gone, unregisters itself through shutdown. Construction
 * order matters: the connectivity listener must exist before active reads its state, and
 * registration with the Context comes last.
 */
package app.image.memory

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import app.imageloader.ImageLoader
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import network2.ConnectivityListener

internal class MemoryCallbacks(
    imageLoader: ImageLoader,
    private val context: Context,
    isOnline: Boolean
) : ComponentCallbacks2, ConnectivityListener.Listener {

    private val imageLoaderRef = WeakReference(imageLoader)

    init {
        imageLoader.logger
    }

    private val connectivityListener = ConnectivityListener.create(context, isOnline, this, null)
    /**
     * Volatile so any thread reads the latest value written by onConnectivityChanged.
     */
    @Volatile var active = connectivityListener.isConnected()
        private set

    private val shutdownFlag = AtomicBoolean(false)

    init {
        context.registerComponentCallbacks(this)
    }

    override fun onConnectivityChanged(isOnline: Boolean) {
        val imageLoader = imageLoaderRef.get()
        if (imageLoader == null) {
            shutdown()
            return
        }

        active = isOnline
        imageLoader.logger
    }

    fun shutdown() {
        // getAndSet makes the teardown run only once, however many callbacks or threads call
        // shutdown.
        if (shutdownFlag.getAndSet(true)) {
            return
        }
        context.unregisterComponentCallbacks(this)
        connectivityListener.shutdown()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (imageLoaderRef.get() == null) {
            shutdown()
        }
    }

    @Deprecated("Deprecated in ComponentCallbacks2")
    override fun onLowMemory() = onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)

    override fun onTrimMemory(level: Int) {
        val imageLoader = imageLoaderRef.get()
        if (imageLoader == null) {
            shutdown()
            return
        }
        imageLoader.onTrimMemory(level)
    }

    companion object
}
