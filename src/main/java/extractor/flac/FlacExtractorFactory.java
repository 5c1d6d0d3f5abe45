package extractor.flac;

import android.net.Uri;

import bc.i_2;
import bc.n_2;
import bc.o_2;

import java.util.Map;

public final class FlacExtractorFactory implements o_2 {
    /**
     * Each call returns a new one-element array holding a fresh FlacExtractor with flags 0.
     */
    @Override
    public final i_2[] createExtractors() {
        return FlacExtractor.createDefaultExtractors();
    }

    @Override
    public i_2[] createExtractors(Uri uri, Map map) {
        return n_2.a(this, uri, map);
    }
}
