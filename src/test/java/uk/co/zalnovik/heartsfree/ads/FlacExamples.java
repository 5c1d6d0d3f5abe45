/*
 * Reads a FLAC file from the local ad server with the FLAC extractor, the way a media player
 * would, and reports what it finds. The bytes are fetched once, and input() wraps them from any
 * offset as extractor input. read() drives the extractor to the end, reopening the input whenever
 * it asks to seek. Samples acts as both the output and its only track, collecting the format, seek
 * map, sample times and byte count. After the first full read the example seeks to three quarters
 * of the duration and reads on, so the second list of times starts near that point.
 */
package uk.co.zalnovik.heartsfree.ads;

import android.graphics.Color;
import android.widget.TextView;
import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import extractor.flac.FlacExtractor;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import uk.co.zalnovik.heartsfree.AdExample;

/** The FLAC extractor, as a player reads an ad's FLAC media (the ad server's answer) with it. */
public final class FlacExamples {
    /** flac: sniffs and reads the file into its format, samples and seek map, then seeks to three quarters and reads on. */
    public static void flac() throws Exception {
        byte[] file;
        try (InputStream in = new URL(AdExample.server.url() + "/media.flac").openStream()) {
            file = in.readAllBytes();
        }
        FlacExtractor extractor = new FlacExtractor();
        // Sniffing reads its own input from offset 0 before init, so the real read below starts
        // from a fresh input.
        AdExample.say("sniff " + file.length + " bytes: " + extractor.sniff(input(file, 0)));
        Samples samples = new Samples();
        extractor.init(samples);
        read(extractor, file, 0);
        AdExample.say("format " + samples.format.sampleMimeType + ", " + samples.format.sampleRate + " Hz, "
                + samples.format.channelCount + " channel(s)");
        AdExample.say("samples at " + samples.timesUs + " us, " + samples.bytes + " bytes");
        AdExample.say("seek map: seekable " + samples.seekMap.isSeekable() + ", " + samples.seekMap.getDurationUs() + " us");
        show("FLAC read:\n" + samples.format.sampleRate + " Hz, " + samples.timesUs.size() + " samples");

        // Multiplies before dividing, so a duration of 4,000,000 us gives 3,000,000 us.
        long targetUs = samples.seekMap.getDurationUs() * 3 / 4;
        SeekMap.SeekPoints points = samples.seekMap.getSeekPoints(targetUs);
        // Only the times are cleared, so the byte count keeps adding up across both reads.
        samples.timesUs.clear();
        // The extractor is told of the seek before any data from the seek point's byte position
        // reaches it, and read() then opens the input there.
        extractor.seek(points.first.position, targetUs);
        read(extractor, file, points.first.position);
        AdExample.say("seek to " + targetUs + " us: samples at " + samples.timesUs + " us");
        show("FLAC seek to " + targetUs + " us:\nsamples at " + samples.timesUs + " us");
    }

    private static void show(String text) throws Exception {
        TextView view = new TextView(AdExample.activity);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        AdExample.content.removeAllViews();
        AdExample.content.addView(view);
        AdExample.shot("flac");
    }

    /** The file from position on, as a player's data source hands it to an extractor */
    public static ExtractorInput input(byte[] file, long position) {
        // The stream starts at position, and DefaultExtractorInput is given that position and the
        // full length, so the positions it reports stay absolute file offsets. The int casts limit
        // this to files under 2 GB.
        InputStream in = new ByteArrayInputStream(file, (int) position, file.length - (int) position);
        DataReader reader = (buffer, offset, length) -> {
            int read = in.read(buffer, offset, length);
            // The stream's -1 at the end becomes the end-of-input code the extractor expects.
            return read == -1 ? C.RESULT_END_OF_INPUT : read;
        };
        return new DefaultExtractorInput(reader, position, file.length);
    }

    /** Reads to the end of the file, following the seeks the extractor asks for. */
    public static void read(Extractor extractor, byte[] file, long position) throws IOException {
        ExtractorInput input = input(file, position);
        PositionHolder seek = new PositionHolder();
        int result;
        // On RESULT_SEEK the extractor has put a byte offset in the holder and the input is
        // reopened there; on any other result except the end, the same input is read on.
        while ((result = extractor.read(input, seek)) != Extractor.RESULT_END_OF_INPUT) {
            if (result == Extractor.RESULT_SEEK) input = input(file, seek.position);
        }
    }

    /** The one track's output: its format, the time of each sample, the bytes, and the seek map. */
    public static final class Samples implements ExtractorOutput, TrackOutput {
        public Format format;
        public SeekMap seekMap;
        public final List<Long> timesUs = new ArrayList<>();
        public long bytes;

        @Override
        public TrackOutput track(int id, int type) {
            return this;
        }

        @Override
        public void endTracks() {
        }

        @Override
        public void seekMap(SeekMap seekMap) {
            this.seekMap = seekMap;
        }

        @Override
        public void format(Format format) {
            this.format = format;
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws IOException {
            // The bytes go into a throwaway array of the asked length; fewer may be read, and the
            // count returned tells the extractor how much was consumed.
            int read = input.read(new byte[length], 0, length);
            // End of input is an error only when the extractor did not allow it; otherwise the
            // end-of-input code goes back to the extractor.
            if (read == C.RESULT_END_OF_INPUT && !allowEndOfInput) throw new EOFException();
            if (read > 0) bytes += read;
            return read;
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int part) {
            // Data already in memory is skipped, not copied, and counted in full.
            data.skipBytes(length);
            bytes += length;
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            timesUs.add(timeUs);
        }
    }
}
