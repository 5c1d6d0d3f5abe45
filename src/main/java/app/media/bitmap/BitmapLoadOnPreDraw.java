/*
 * A one-shot pre-draw listener that loads an image file into a GestureImageView once the view has
 * been measured. On the first pre-draw it unregisters itself and picks a power-of-two sample size
 * from the view's measured size. It then decodes the file. If that decode throws an
 * OutOfMemoryError or a RuntimeException, it retries through BitmapDecoder.decodeSampled.
 */
package app.media.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewTreeObserver;

import java.io.File;

import closebutton.GestureImageView;
import vastlogging.LogHolder;
import app.webjs.JavascriptInjector;

public final class BitmapLoadOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    public final GestureImageView imageView;
    public final String filePath;

    public BitmapLoadOnPreDraw(GestureImageView imageView, String filePath){
        this.imageView=imageView;
        this.filePath=filePath;
    }

    @Override
    public final boolean onPreDraw(){
        // Removing itself before any work means the load runs only on the first pre-draw after
        // registration, even if decoding fails.
        imageView.getViewTreeObserver().removeOnPreDrawListener(this);

        Bitmap bmp;
        int height=imageView.getMeasuredHeight();
        int width=imageView.getMeasuredWidth();
        int defaultFlags=BitmapDecoder.defaultFlags;
        String str=filePath;

        try{
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(str,options);

            int outHeight=options.outHeight;
            int outWidth=options.outWidth;

            int scale=1;
            // The loop stops once either halved dimension fits, whereas decodeSampled requires
            // both to fit. For a 3000x2000 file in a 600x800 view: halves of 1500 and 1000 both
            // exceed the view, so scale becomes 2. Next, 750 still exceeds 600 but 500 fits within
            // 800, so the loop stops at 2.
            if(outHeight>height||outWidth>width){
                scale=1;

                int h2=outHeight/2;
                int w2=outWidth/2;

                while(true){
                    int h3=h2/scale;
                    if(h3<=height)break;
                    int w3=w2/scale;
                    if(w3<=width)break;
                    scale*=2;
                }
            }

            options.inSampleSize=scale;
            // The same Options object is reused for the real decode, carrying inSampleSize, once
            // bounds-only mode is switched off.
            options.inJustDecodeBounds=false;
            bmp=BitmapFactory.decodeFile(str,options);
        }catch(OutOfMemoryError e){
            JavascriptInjector logger=LogHolder.injector;
            File f=new File(str);
            bmp=BitmapDecoder.decodeSampled(f,width,height);
        }catch(RuntimeException e){
            JavascriptInjector logger=LogHolder.injector;
            File f=new File(str);
            bmp=BitmapDecoder.decodeSampled(f,width,height);
        }

        // A null bitmap leaves the view's current image unchanged.
        if(bmp!=null)
            imageView.setImageBitmap(bmp);

        // Returning true lets the current drawing pass go ahead.
        return true;
    }
}
