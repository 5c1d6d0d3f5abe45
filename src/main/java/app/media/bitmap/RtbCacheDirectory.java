/*
 * Lazily resolves the app's external files subdirectory for video ads and caches it in a static
 * field. A null context or a null directory leaves the cache empty, so a later call tries again.
 */
package app.media.bitmap;

import android.content.Context;

import java.io.File;

import logging.LogTag;

import org.jetbrains.annotations.NotNull;

public abstract class RtbCacheDirectory {
    public static File cacheDir;

    @NotNull
    public static final LogTag errorLogNameSupplier = RtbCacheDirectory::getErrorLogName;

    public static File getCacheDirectory(Context context){
        if(cacheDir!=null)return cacheDir;

        if(context!=null)
            cacheDir=context.getExternalFilesDir("RTBSDKVideoAds");
        return cacheDir;
    }

    @NotNull
    public static String getErrorLogName(){
        return "ErrorLog";
    }
}
