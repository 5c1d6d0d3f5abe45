/*
 * Parses a FLAC stream into one track. read steps through states 0 to 5: ID3 data, the stream
 * marker and metadata blocks, the first frame's start marker and a seek map, and from then on
 * frame samples. Sample reading fills a 32768-byte buffer and scans it for the next frame header
 * with findFrameSync. The bytes before that header go to trackOutput, and each header found ends
 * the previous sample through outputSample. seek resets the sample state and hands the target to
 * the binary seeker when one exists; init must run before read, because the format and seek map go
 * to its output.
 */
package extractor.flac;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.FlacFrameReader;
import androidx.media3.extractor.FlacMetadataReader;
import androidx.media3.extractor.FlacSeekTableSeekMap;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.io.IOException;

public final class FlacExtractor implements Extractor {
    /**
     * Factory that hands out a new FlacExtractor on each createExtractors call.
     */
    public static final ExtractorsFactory EXTRACTOR_FACTORY = new FlacExtractorFactory();
    private final boolean discardMetadata;
    private final FlacFrameReader.SampleNumberHolder frameReader;
    private final byte[] streamMarker;
    private final ParsableByteArray buffer;
    private ExtractorOutput output;
    private TrackOutput trackOutput;
    /**
     * Next step of read: 0 ID3 data, 1 peek the 42 bytes, 2 read the marker, 3 metadata blocks, 4
     * frame start marker and seek map, 5 samples.
     */
    private int state;
    private FlacBinarySearchSeeker seeker;
    private Metadata metadata;
    private FlacStreamMetadata streamInfo;
    /**
     * streamInfo.minFrameSize raised to at least 6; set in readStreamInfo.
     */
    private int minFrameSize;
    /**
     * Value returned by getFrameStartMarker, passed to every checkAndReadFrameHeader call.
     */
    private int frameHeaderPosition;
    /**
     * Sample number of the frame whose bytes are being written; -1 means it must be read from the
     * input before sampling continues.
     */
    private long firstSampleNumber;
    /**
     * Bytes passed to trackOutput since the last frame header; this becomes the size of the sample
     * written by outputSample.
     */
    private int bytesSinceSync;

    public static Extractor[] createDefaultExtractors() {
        return new Extractor[]{new FlacExtractor()};
    }

    public FlacExtractor() {
        this(0);
    }

    public FlacExtractor(int flags) {
        streamMarker = new byte[42];
        // Starts empty with limit 0; readSample fills it from the input and compacts it.
        buffer = new ParsableByteArray(new byte[32768], 0);
        // Bit 1 of flags sets discardMetadata, which readMetadata passes negated to
        // readId3Metadata.
        discardMetadata = (flags & 1) != 0;
        frameReader = new FlacFrameReader.SampleNumberHolder();
        state = 0;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Peeks over any leading ID3 data so the stream marker check starts after it.
        FlacMetadataReader.peekId3Metadata(input, false);
        return FlacMetadataReader.checkAndPeekStreamMarker(input);
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
        // Declares the single track, id 0, and closes track setup right away.
        trackOutput = output.track(0, 1);
        output.endTracks();
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // Each setup step returns 0 so the caller calls read again. Only state 5 can return
        // another value: -1 at end of input, or the seeker's result.
        switch (state) {
            case 0:
                readMetadata(input);
                return 0;
            case 1:
                readStreamMarker(input);
                return 0;
            case 2:
                skipToFrames(input);
                return 0;
            case 3:
                readStreamInfo(input);
                return 0;
            case 4:
                readFirstFrameHeader(input);
                return 0;
            case 5:
                return readSample(input, seekPosition);
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void seek(long position, long timeUs) {
        // A seek to position 0 restarts parsing from state 0, so the ID3 data, marker and metadata
        // are read again.
        if (position == 0) {
            state = 0;
        } else {
            FlacBinarySearchSeeker flacBinarySearchSeeker = this.seeker;
            if (flacBinarySearchSeeker != null) {
                // With a seek table map the seeker stays null, and only the sample state below is
                // reset.
                flacBinarySearchSeeker.setSeekTargetUs(timeUs);
            }
        }
        // Any target other than time 0 makes readSample take the sample number from the next frame
        // header; at time 0 it starts from sample 0.
        firstSampleNumber = timeUs != 0 ? -1L : 0L;
        bytesSinceSync = 0;
        // Drops bytes buffered from the old position, so scanning restarts at the new input
        // position.
        buffer.reset(0);
    }

    @Override
    public void release() {
    }

    private void readMetadata(ExtractorInput input) throws IOException {
        metadata = FlacMetadataReader.readId3Metadata(input, !discardMetadata);
        state = 1;
    }

    private void readStreamMarker(ExtractorInput input) throws IOException {
        // Fills all 42 bytes of streamMarker, then resets the peek position so the next step
        // starts from the same read position.
        input.peekFully(streamMarker, 0, streamMarker.length);
        input.resetPeekPosition();
        state = 2;
    }

    private void skipToFrames(ExtractorInput input) throws IOException {
        FlacMetadataReader.readStreamMarker(input);
        state = 3;
    }

    private void readStreamInfo(ExtractorInput input) throws IOException {
        FlacMetadataReader.FlacStreamMetadataHolder streamInfoHolder = new FlacMetadataReader.FlacStreamMetadataHolder(streamInfo);
        boolean isLastBlock = false;
        // Reads metadata blocks until one is flagged last. The holder keeps streamInfo between
        // calls, and each pass copies it back into the field.
        while (!isLastBlock) {
            isLastBlock = FlacMetadataReader.readMetadataBlock(input, streamInfoHolder);
            this.streamInfo = Util.castNonNull(streamInfoHolder.flacStreamMetadata);
        }
        Assertions.checkStateNotNull(this.streamInfo);
        // Frame searches need at least 6 bytes even when streamInfo.minFrameSize is smaller.
        minFrameSize = Math.max(this.streamInfo.minFrameSize, 6);
        // The format is built from streamInfo, the 42 peeked bytes and the ID3 metadata, so states
        // 0 and 1 must run first.
        Util.castNonNull(trackOutput).format(this.streamInfo.getFormat(streamMarker, metadata));
        state = 4;
    }

    private void readFirstFrameHeader(ExtractorInput input) throws IOException {
        frameHeaderPosition = FlacMetadataReader.getFrameStartMarker(input);
        // The input position at this point is taken as the first frame position.
        Util.castNonNull(output).seekMap(createSeekMap(input.getPosition(), input.getLength()));
        state = 5;
    }

    private SeekMap createSeekMap(long firstFramePosition, long inputLength) {
        Assertions.checkStateNotNull(streamInfo);
        FlacStreamMetadata streamInfo = this.streamInfo;
        // Seek map choice: the seek table map when streamInfo.seekTable is present. With a known input length and a
        // positive streamInfo.totalSamples, a binary seeker that is kept for later seeks. Otherwise an unseekable map.
        if (streamInfo.seekTable != null) {
            return new FlacSeekTableSeekMap(streamInfo, firstFramePosition);
        }
        if (inputLength != -1 && streamInfo.totalSamples > 0) {
            // Kept in the field so seek can set targets and readSample can run pending seeks.
            seeker = new FlacBinarySearchSeeker(streamInfo, frameHeaderPosition, firstFramePosition, inputLength);
            return seeker.getSeekMap();
        }
        return new SeekMap.Unseekable(streamInfo.getDurationUs());
    }

    private int readSample(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        Assertions.checkStateNotNull(trackOutput);
        Assertions.checkStateNotNull(streamInfo);
        FlacBinarySearchSeeker flacBinarySearchSeeker = seeker;
        // While the binary seeker reports isSeeking() true, it does the reading and its result is
        // returned.
        if (flacBinarySearchSeeker != null && flacBinarySearchSeeker.isSeeking()) {
            return seeker.handlePendingSeek(input, seekPosition);
        }
        // After a seek to a nonzero time, the sample number comes from the frame header at the
        // current position, and this call writes no data.
        if (firstSampleNumber == -1) {
            firstSampleNumber = FlacFrameReader.getFirstSampleNumber(input, streamInfo);
            return 0;
        }
        // Fills the free tail of the buffer; a full buffer skips the read.
        int minLimit = buffer.limit();
        boolean endOfInput = false;
        if (minLimit < 32768) {
            int read = input.read(buffer.getData(), minLimit, 32768 - minLimit);
            // read returns -1 at end of input. With no buffered bytes left, the last sample is
            // written and -1 ends extraction; otherwise the remaining bytes are still scanned.
            endOfInput = read == -1;
            if (!endOfInput) {
                buffer.setLimit(minLimit + read);
            } else if (buffer.bytesLeft() == 0) {
                outputSample();
                return -1;
            }
        }
        // Position before the skip and the search, where the unsent bytes of the current frame
        // begin.
        int pendingFrameBytes = buffer.getPosition();
        int bytesWritten = bytesSinceSync;
        int requiredBytes = minFrameSize;
        // Until minFrameSize bytes have passed since the last sync, skipBytes gets the shortfall capped at
        // buffer.bytesLeft(). For example, minFrameSize 16 after 10 bytes gives min(6, buffer.bytesLeft()).
        if (bytesWritten < requiredBytes) {
            // The last search left the position on the header it found, so skipping first keeps
            // findFrameSync from matching that same header again.
            buffer.skipBytes(Math.min(requiredBytes - bytesWritten, buffer.bytesLeft()));
        }
        // Returns the next frame's sample number with the position at its header, or -1 with the
        // position at the first byte not yet assigned to a frame.
        long sampleNumberOrTargetPosition = findFrameSync(buffer, endOfInput);
        // frameBytes is how far buffer.getPosition() moved during the search. setPosition restores the old value
        // before trackOutput.sampleData takes that many bytes.
        int frameBytes = buffer.getPosition() - pendingFrameBytes;
        buffer.setPosition(pendingFrameBytes);
        this.trackOutput.sampleData(buffer, frameBytes);
        // Example: a 4000-byte frame arriving as 3000 bytes, then 1000 more before the next
        // header, gives bytesSinceSync 4000 when outputSample runs.
        bytesSinceSync += frameBytes;
        // The written sample covers the finished frame and takes its time from the old
        // firstSampleNumber. Only then are the counter cleared and the new header's number stored,
        // so this order matters.
        if (sampleNumberOrTargetPosition != -1) {
            outputSample();
            bytesSinceSync = 0;
            firstSampleNumber = sampleNumberOrTargetPosition;
        }
        // Fewer than 16 bytes remain, and findFrameSync leaves those unscanned, so they move to
        // the buffer front for the next read to append after. Example: position 32760 and limit
        // 32768 move 8 bytes to index 0 and set the limit to 8.
        if (buffer.bytesLeft() < 16) {
            int bytesRemaining = buffer.bytesLeft();
            System.arraycopy(buffer.getData(), buffer.getPosition(), buffer.getData(), 0, bytesRemaining);
            buffer.setPosition(0);
            buffer.setLimit(bytesRemaining);
            return 0;
        }
        return 0;
    }

    /**
     * Checks each offset with checkAndReadFrameHeader and returns frameReader.sampleNumber with buffer.getPosition() at the match, or -1
     * when no offset matches.
     */
    private long findFrameSync(ParsableByteArray buffer, boolean parseEndOfInput) {
        int searchOffset;
        Assertions.checkStateNotNull(streamInfo);
        // The scan starts at the current position, which readSample has already moved past the
        // previous header.
        int searchOffset2 = buffer.getPosition();
        while (true) {
            // Normally the scan stops 16 bytes before buffer.limit(). Those bytes wait for more input,
            // with the position left at the first unchecked offset.
            if (searchOffset2 > buffer.limit() - 16) {
                if (parseEndOfInput) {
                    // At end of input the scan reaches buffer.limit() - minFrameSize. Index errors
                    // count as no match, and a match must not pass buffer.limit().
                    for (searchOffset = searchOffset2; searchOffset <= buffer.limit() - minFrameSize; searchOffset++) {
                        buffer.setPosition(searchOffset);
                        boolean isFrame = false;
                        try {
                            // checkAndReadFrameHeader advances the position while reading, so the
                            // position is checked against the limit and reset to searchOffset on a
                            // match.
                            isFrame = FlacFrameReader.checkAndReadFrameHeader(buffer, streamInfo, frameHeaderPosition, frameReader);
                        } catch (IndexOutOfBoundsException e) {
                        }
                        if (buffer.getPosition() <= buffer.limit() && isFrame) {
                            buffer.setPosition(searchOffset);
                            return frameReader.sampleNumber;
                        }
                    }
                    // No header was found, so the rest of the buffer belongs to the current frame
                    // and the position moves to the limit.
                    buffer.setPosition(buffer.limit());
                    return -1L;
                }
                buffer.setPosition(searchOffset2);
                return -1L;
            } else {
                buffer.setPosition(searchOffset2);
                if (FlacFrameReader.checkAndReadFrameHeader(buffer, streamInfo, frameHeaderPosition, frameReader)) {
                    // Rewinds to the header's first byte so its bytes start the next sample
                    // instead of ending this one.
                    buffer.setPosition(searchOffset2);
                    return frameReader.sampleNumber;
                }
                searchOffset2++;
            }
        }
    }

    private void outputSample() {
        // Microseconds are the sample number × 1,000,000 / streamInfo.sampleRate. For example, 88200 with sampleRate
        // 44100 gives 2,000,000. Multiplying in long keeps large sample numbers from overflowing.
        long timeUs = (firstSampleNumber * 1000000) / Util.castNonNull(streamInfo).sampleRate;
        // Writes one sample with flags 1, size bytesSinceSync and offset 0, so the sample ends at
        // the last byte passed to sampleData.
        Util.castNonNull(trackOutput).sampleMetadata(timeUs, 1, bytesSinceSync, 0, null);
    }
}
