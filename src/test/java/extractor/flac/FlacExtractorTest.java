/*
 * Checks that the FLAC extractor recognises a FLAC file, reports its format, timestamps each frame
 * and seeks through its seek map, with FlacExamples feeding bytes and collecting the output. The
 * extractor is sniffed, initialised with a Samples sink, then read from a byte position, which is
 * also how a seek is replayed.
 */
package extractor.flac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.extractor.SeekMap;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uk.co.zalnovik.heartsfree.ads.FlacExamples;

/** The FLAC extractor on a one-second 8 kHz tone made with sox (two frames of 4096 samples, no seek table). */
@RunWith(RobolectricTestRunner.class)
public class FlacExtractorTest {
    static byte[] file(String name) throws Exception {
        return Files.readAllBytes(Paths.get("src/test/resources/ads", name));
    }

    @Test
    public void readsSamplesAndSeeksThroughTheBinarySearchSeekMap() throws Exception {
        byte[] tone = file("tone.flac");
        FlacExtractor extractor = (FlacExtractor) FlacExtractor.EXTRACTOR_FACTORY.createExtractors()[0];
        assertTrue(extractor.sniff(FlacExamples.input(tone, 0)));
        FlacExamples.Samples samples = new FlacExamples.Samples();
        extractor.init(samples);
        FlacExamples.read(extractor, tone, 0);
        assertEquals("audio/flac", samples.format.sampleMimeType);
        assertEquals(8000, samples.format.sampleRate);
        assertEquals(1, samples.format.channelCount);
        // Frame times follow from samples per frame: the second frame starts at 4096 / 8000 s =
        // 512000 µs.
        assertEquals(Arrays.asList(0L, 512000L), samples.timesUs);
        assertTrue(samples.seekMap.isSeekable());
        assertEquals(1000000, samples.seekMap.getDurationUs());

        // a time in the second frame seeks past the first; a time in the first frame reads both again
        SeekMap.SeekPoints points = samples.seekMap.getSeekPoints(750000);
        samples.timesUs.clear();
        // The seek point's byte position goes both to seek and to the read start, because the
        // input must resume where the extractor is told it is.
        extractor.seek(points.first.position, 750000);
        FlacExamples.read(extractor, tone, points.first.position);
        assertEquals(Arrays.asList(512000L), samples.timesUs);
        samples.timesUs.clear();
        extractor.seek(0, 0);
        FlacExamples.read(extractor, tone, 0);
        assertEquals(Arrays.asList(0L, 512000L), samples.timesUs);
    }

    @Test
    public void otherFilesDoNotSniff() throws Exception {
        assertFalse(new FlacExtractor().sniff(FlacExamples.input(file("image.png"), 0)));
    }
}
