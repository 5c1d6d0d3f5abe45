package extractor.flac;

import bc.b0_2;
import bc.i_2;
import bc.j;
import bc.k;
import bc.o_2;
import bc.p_2;
import bc.q_2;
import bc.r_2;
import bc.s_2;
import bc.x_2;
import bc.y_2;

import gd.f0_2;
import gd.l0_2;
import gd.z_2;

import hd.a0_2;
import hd.a_2;
import hd.k0_2;

import java.io.EOFException;
import java.io.InterruptedIOException;

import tv.melsadex.android.exoplayer2.metadata.Metadata;

import wb.x1_2;

/**
 * The state runs 0 to 5 in order: metadata, the 42-byte marker, skipToFrames, the stream-info
 * blocks, the first frame header plus the seek map, and then samples.
 */
public final class FlacExtractor implements i_2 {
    public static final o_2 EXTRACTOR_FACTORY = new FlacExtractorFactory();
    private final boolean discardMetadata;
    private final p_2.a_2 frameReader;
    private final byte[] streamMarker;
    private final a0_2 buffer;
    private k output;
    private b0_2 trackOutput;
    private int state;
    private FlacBinarySearchSeeker seeker;
    private Metadata metadata;
    private s_2 streamInfo;
    private int minFrameSize;
    private int frameHeaderPosition;
    private long firstSampleNumber;
    private int bytesSinceSync;

    public static i_2[] createDefaultExtractors() {
        return new i_2[]{new FlacExtractor()};
    }

    public FlacExtractor() {
        this(0);
    }

    /**
     * Only bit 0 of flags is read, and it discards metadata. The read buffer's array is 32768
     * bytes.
     */
    public FlacExtractor(int flags) {
        streamMarker = new byte[42];
        buffer = new a0_2(new byte[32768], 0);
        discardMetadata = (flags & 1) != 0;
        frameReader = new p_2.a_2();
        state = 0;
    }

    @Override
    public boolean a(j input) throws gd.a0_2.c_2, gd.c_2.a_2, f0_2.a_2, gd.k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException {
        q_2.c(input, false);
        return q_2.a(input);
    }

    @Override
    public void b(k output) {
        this.output = output;
        // A single track is created, and track declaration ends at once.
        trackOutput = output.track(0, 1);
        output.endTracks();
    }

    @Override
    public int c(j input, x_2 seekPosition) throws gd.a0_2.c_2, gd.c_2.a_2, f0_2.a_2, gd.k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException, x1_2 {
        // Every state before 5 does one step and returns 0, so the caller re-enters until samples
        // are read. An unknown state throws.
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
        // Position 0 restarts from the metadata. Any other position points the binary seeker, if
        // one exists, at timeUs. In both cases the pending buffered bytes and the sync count are
        // dropped.
        if (position == 0) {
            state = 0;
        } else {
            FlacBinarySearchSeeker flacBinarySearchSeeker = this.seeker;
            if (flacBinarySearchSeeker != null) {
                flacBinarySearchSeeker.h(timeUs);
            }
        }
        // -1 makes the next readSample take the first sample number from the input. Time 0 starts
        // at sample 0.
        firstSampleNumber = timeUs != 0 ? -1L : 0L;
        bytesSinceSync = 0;
        buffer.K(0);
    }

    @Override
    public void release() {
    }

    private void readMetadata(j input) throws gd.a0_2.c_2, gd.c_2.a_2, f0_2.a_2, gd.k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException {
        metadata = q_2.d(input, !discardMetadata);
        state = 1;
    }

    private void readStreamMarker(j input) throws gd.a0_2.c_2, gd.c_2.a_2, f0_2.a_2, gd.k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException {
        // The marker is only peeked, so resetting the peek position leaves the input position
        // unchanged.
        input.peekFully(streamMarker, 0, streamMarker.length);
        input.resetPeekPosition();
        state = 2;
    }

    private void skipToFrames(j input) throws gd.a0_2.c_2, gd.c_2.a_2, f0_2.a_2, gd.k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException, x1_2 {
        q_2.j(input);
        state = 3;
    }

    private void readStreamInfo(j input) throws gd.a0_2.c_2, gd.c_2.a_2, f0_2.a_2, gd.k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException, x1_2 {
        q_2.a_2 streamInfoHolder = new q_2.a_2(streamInfo);
        boolean isLastBlock = false;
        // Blocks are read until one reports it is the last. Each pass replaces streamInfo with the
        // holder's value.
        while (!isLastBlock) {
            isLastBlock = q_2.e(input, streamInfoHolder);
            this.streamInfo = (s_2) k0_2.j(streamInfoHolder.a);
        }
        a_2.e(this.streamInfo);
        // Frame searches need at least 6 bytes even when streamInfo.c is smaller.
        minFrameSize = Math.max(this.streamInfo.c, 6);
        ((b0_2) k0_2.j(trackOutput)).b(this.streamInfo.h(streamMarker, metadata));
        state = 4;
    }

    private void readFirstFrameHeader(j input) throws gd.a0_2.c_2, gd.c_2.a_2, f0_2.a_2, gd.k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException, x1_2 {
        // frameHeaderPosition has to be set before createSeekMap hands it to the binary seeker.
        frameHeaderPosition = q_2.b(input);
        ((k) k0_2.j(output)).e(createSeekMap(input.getPosition(), input.getLength()));
        state = 5;
    }

    private y_2 createSeekMap(long firstFramePosition, long inputLength) {
        a_2.e(streamInfo);
        s_2 streamInfo = this.streamInfo;
        // Seek map choice: r_2 when streamInfo.k is present. With a known input length and a
        // positive streamInfo.j, a binary seeker that is kept for later seeks. Otherwise y_2.b_2.
        if (streamInfo.k != null) {
            return new r_2(streamInfo, firstFramePosition);
        }
        if (inputLength != -1 && streamInfo.j > 0) {
            seeker = new FlacBinarySearchSeeker(streamInfo, frameHeaderPosition, firstFramePosition, inputLength);
            return seeker.b();
        }
        return new y_2.b_2(streamInfo.g());
    }

    private int readSample(j input, x_2 seekPosition) throws gd.a0_2.c_2, gd.c_2.a_2, f0_2.a_2, gd.k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException, x1_2 {
        a_2.e(trackOutput);
        a_2.e(streamInfo);
        FlacBinarySearchSeeker flacBinarySearchSeeker = seeker;
        // While the binary seeker reports d() true, it does the reading and its result is
        // returned.
        if (flacBinarySearchSeeker != null && flacBinarySearchSeeker.d()) {
            return seeker.c(input, seekPosition);
        }
        // After a seek to a non-zero time, this call only reads the first sample number and copies
        // no sample bytes.
        if (firstSampleNumber == -1) {
            firstSampleNumber = p_2.i(input, streamInfo);
            return 0;
        }
        int minLimit = buffer.f();
        boolean endOfInput = false;
        // The read fills from minLimit up to the array's 32768 bytes. For example, minLimit 30000
        // allows at most 2768 bytes.
        if (minLimit < 32768) {
            int read = input.read(buffer.d(), minLimit, 32768 - minLimit);
            endOfInput = read == -1;
            if (!endOfInput) {
                buffer.N(minLimit + read);
            } else if (buffer.a() == 0) {
                outputSample();
                return -1;
            }
        }
        int pendingFrameBytes = buffer.e();
        int bytesWritten = bytesSinceSync;
        int requiredBytes = minFrameSize;
        // Until minFrameSize bytes have passed since the last sync, P gets the shortfall capped at
        // buffer.a(). For example, minFrameSize 16 after 10 bytes gives min(6, buffer.a()).
        if (bytesWritten < requiredBytes) {
            buffer.P(Math.min(requiredBytes - bytesWritten, buffer.a()));
        }
        long sampleNumberOrTargetPosition = findFrameSync(buffer, endOfInput);
        // frameBytes is how far buffer.e() moved during the search. O restores the old value
        // before trackOutput.d takes that many bytes.
        int frameBytes = buffer.e() - pendingFrameBytes;
        buffer.O(pendingFrameBytes);
        this.trackOutput.d(buffer, frameBytes);
        bytesSinceSync += frameBytes;
        // A result other than -1 closes the previous frame. It is output with the bytes counted so
        // far, the count restarts, and the result becomes the next frame's sample number.
        if (sampleNumberOrTargetPosition != -1) {
            outputSample();
            bytesSinceSync = 0;
            firstSampleNumber = sampleNumberOrTargetPosition;
        }
        // Fewer than 16 bytes remain, so they move to the array start and the next read appends
        // after them.
        if (buffer.a() < 16) {
            int bytesRemaining = buffer.a();
            System.arraycopy(buffer.d(), buffer.e(), buffer.d(), 0, bytesRemaining);
            buffer.O(0);
            buffer.N(bytesRemaining);
            return 0;
        }
        return 0;
    }

    /**
     * Checks each offset with p_2.d and returns frameReader.a with buffer.e() at the match, or -1
     * when no offset matches.
     */
    private long findFrameSync(a0_2 buffer, boolean parseEndOfInput) {
        int searchOffset;
        a_2.e(streamInfo);
        int searchOffset2 = buffer.e();
        while (true) {
            // Normally the scan stops 16 bytes before buffer.f(). Those bytes wait for more input,
            // with the position left at the first unchecked offset.
            if (searchOffset2 > buffer.f() - 16) {
                if (parseEndOfInput) {
                    // At end of input the scan reaches buffer.f() - minFrameSize. Index errors
                    // count as no match, and a match must not pass buffer.f().
                    for (searchOffset = searchOffset2; searchOffset <= buffer.f() - minFrameSize; searchOffset++) {
                        buffer.O(searchOffset);
                        boolean isFrame = false;
                        try {
                            isFrame = p_2.d(buffer, streamInfo, frameHeaderPosition, frameReader);
                        } catch (IndexOutOfBoundsException e) {
                        }
                        if (buffer.e() <= buffer.f() && isFrame) {
                            buffer.O(searchOffset);
                            return frameReader.a;
                        }
                    }
                    // No frame before the end, so every remaining byte is treated as consumed.
                    buffer.O(buffer.f());
                    return -1L;
                }
                buffer.O(searchOffset2);
                return -1L;
            } else {
                buffer.O(searchOffset2);
                if (p_2.d(buffer, streamInfo, frameHeaderPosition, frameReader)) {
                    buffer.O(searchOffset2);
                    return frameReader.a;
                }
                searchOffset2++;
            }
        }
    }

    private void outputSample() {
        // Microseconds are the sample number × 1,000,000 / streamInfo.e. For example, 88200 with e
        // 44100 gives 2,000,000. Multiplying in long keeps large sample numbers from overflowing.
        long timeUs = (firstSampleNumber * 1000000) / ((s_2) k0_2.j(streamInfo)).e;
        ((b0_2) k0_2.j(trackOutput)).a(timeUs, 1, bytesSinceSync, 0, null);
    }
}
