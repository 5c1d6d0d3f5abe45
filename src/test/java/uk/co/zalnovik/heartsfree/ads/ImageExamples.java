/*
 * Downloads the local ad server's image with the image download task, shows the decoded bitmap and
 * checks that the bitmap cache holds it. The task runs on its own thread and the example joins it,
 * so the callback's result is in place before the view is built. The cache is looked up under the
 * string of the URL's hash code.
 */
package uk.co.zalnovik.heartsfree.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import imageloader.BitmapCache;
import imageloader.ImageDownloadCallback;
import imageloader.ImageDownloadTask;
import uk.co.zalnovik.heartsfree.AdExample;

/** The image download task and bitmap cache, as an ad's view loads its image from the ad server. */
public final class ImageExamples {
    /** image-download: downloads the ad server's image (-Dad=FILE), shows it, and finds it in the bitmap cache. */
    public static void download() throws Exception {
        String url = AdExample.server.url() + "/image.png";
        // A one-element array lets the callback hand the bitmap out, and join() makes its write
        // visible here.
        Bitmap[] result = new Bitmap[1];
        Thread download = new Thread(new ImageDownloadTask(new ImageDownloadCallback() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public BitmapFactory.Options decodeOptions(boolean measure) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With measure true the decode returns only the image's bounds, without allocating
                // pixels.
                options.inJustDecodeBounds = measure;
                return options;
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                AdExample.say("onSuccess " + (bitmap == null ? "no image" : bitmap.getWidth() + "x" + bitmap.getHeight()));
                result[0] = bitmap;
            }

            @Override
            public void onError(Exception e) {
                AdExample.say("onError " + e);
            }
        }));
        download.start();
        download.join();
        ImageView view = new ImageView(AdExample.activity);
        // If the download failed, result[0] is still null and the view shows nothing.
        view.setImageBitmap(result[0]);
        AdExample.content.addView(view);
        AdExample.shot("image-download");
        AdExample.say("in the bitmap cache: " + (BitmapCache.INSTANCE.getMemoryCache().get(String.valueOf(url.hashCode())) != null));
    }
}
