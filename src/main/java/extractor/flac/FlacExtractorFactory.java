/*
 * Exposes FlacExtractor through ExtractorsFactory. Each createExtractors call returns a
 * one-element array with a new extractor, and the Uri overload uses the interface default, which
 * calls the no-argument form.
 */
package extractor.flac;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;

import java.util.Map;

public final class FlacExtractorFactory implements ExtractorsFactory {
    @Override
    public final Extractor[] createExtractors() {
        return FlacExtractor.createDefaultExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsFactory.super.createExtractors(uri, map);
    }
}
