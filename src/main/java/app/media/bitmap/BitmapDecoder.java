/*
 * Decodes an image file at reduced resolution in two passes over the file. The first pass reads
 * only the bounds and picks a power-of-two sample size. The second pass decodes the pixels from a
 * fresh stream. BitmapLoadOnPreDraw calls decodeSampled as its fallback when its own decode fails.
 */
package app.media.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import vastlogging.LogHolder;
import app.webjs.JavascriptInjector;
import logging.LogTag;

import org.jetbrains.annotations.NotNull;

public abstract class BitmapDecoder {
    public static final int defaultFlags;

    static {
        defaultFlags = 0;
        LogTag errorLogNameSupplier = BitmapDecoder::getErrorLogName;
    }

    @NotNull
    public static String getErrorLogName(){
        return "ErrorLog";
    }

    /*
        Reads the bounds first, then doubles the sample size while both halved dimensions
        still reach the requested size.
    */
    public static Bitmap decodeSampled(File file, int reqW, int reqH){
        try{
            BitmapFactory.Options opts=new BitmapFactory.Options();
            opts.inJustDecodeBounds=true;
            opts.inDither=true;
            // A separate stream is opened for each pass because the bounds pass consumes the first
            // one.
            try(FileInputStream in=new FileInputStream(file)){
                BitmapFactory.decodeStream(in,null,opts);
            }

            int sample=1;
            // Zero bounds mean the header could not be read, so the sample size stays 1.
            if(opts.outWidth!=0&&opts.outHeight!=0){
                // For example, a 4000x3000 file with 1000x700 requested: halves of 2000 and 1500
                // both fit, so the sample becomes 2. Next, 1000 and 750 fit, so it becomes 4. Then
                // 500 is below 1000 and the loop stops at 4.
                while(opts.outWidth/sample/2>=reqW&&opts.outHeight/sample/2>=reqH)
                    sample*=2;
            }

            BitmapFactory.Options opts2=new BitmapFactory.Options();
            opts2.inSampleSize=sample;
            try(FileInputStream in2=new FileInputStream(file)){
                return BitmapFactory.decodeStream(in2,null,opts2);
            }
        }catch(IOException ignored){
            JavascriptInjector logger=LogHolder.injector;
            return null;
        }
    }
}
