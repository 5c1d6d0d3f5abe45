package extractor.flac;

import bc.j;
import bc.p_2;
import bc.s_2;

import gd.a0_2;
import gd.f0_2;
import gd.k;
import gd.l0_2;
import gd.z_2;

import java.io.EOFException;
import java.io.InterruptedIOException;

final class FlacBinarySearchSeeker extends bc.a_2 {

    private static final class FlacSeekTimestampSearcher implements bc.a_2.f_2 {
        private final s_2 streamInfo;
        private final int minFrameSize;
        private final p_2.a_2 frameHeaderHolder;

        private FlacSeekTimestampSearcher(s_2 streamInfo, int minFrameSize) {
            this.streamInfo = streamInfo;
            this.minFrameSize = minFrameSize;
            frameHeaderHolder = new p_2.a_2();
        }

        /**
         * Moves the peek position one byte at a time until p_2.h returns true, then returns
         * frameHeaderHolder.a. The search never looks at the last 6 bytes.
         */
        private long findFrameStart(j input) throws a0_2.c_2, gd.c_2.a_2, f0_2.a_2, k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException {
            while (input.getPeekPosition() < input.getLength() - 6
                    && !p_2.h(input, streamInfo, minFrameSize, frameHeaderHolder)) {
                input.advancePeekPosition(1);
            }
            // Within 6 bytes of the end, the peek position jumps to the end and streamInfo.j is
            // returned instead of a header value.
            if (input.getPeekPosition() >= input.getLength() - 6) {
                input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
                return streamInfo.j;
            }
            return frameHeaderHolder.a;
        }

        @Override
        public bc.a_2.e_2 a(j input, long targetTimePosition) throws a0_2.c_2, gd.c_2.a_2, f0_2.a_2, k.b_2, l0_2.a_2, z_2.b_2, EOFException, InterruptedIOException {
            long startPos = input.getPosition();
            long firstFramePosition = findFrameStart(input);
            long firstFramePeekPos = input.getPeekPosition();
            // Advances at least 6 bytes, or streamInfo.c if that is larger, so the second search
            // starts past the first match.
            input.advancePeekPosition(Math.max(6, streamInfo.c));
            long secondFramePosition = findFrameStart(input);
            long secondFramePeekPos = input.getPeekPosition();
            // The target lies between the two values, so the result uses the first match's peek
            // position. Otherwise it uses the second match if that is not past the target, or the
            // first value and the start position.
            if (firstFramePosition <= targetTimePosition && secondFramePosition > targetTimePosition) {
                return bc.a_2.e_2.e(firstFramePeekPos);
            }
            if (secondFramePosition <= targetTimePosition) {
                return bc.a_2.e_2.f(secondFramePosition, secondFramePeekPos);
            }
            return bc.a_2.e_2.d(firstFramePosition, startPos);
        }

        @Override
        public void onSeekFinished() {
            bc.b_2.a(this);
        }
    }

    /**
     * Uses the same max(6, streamInfo.c) skip as the searcher.
     */
    public FlacBinarySearchSeeker(final s_2 streamInfo, int minFrameSize, long firstFramePosition, long inputLength) {
        super(timeUs -> streamInfo.j(timeUs), new FlacSeekTimestampSearcher(streamInfo, minFrameSize), streamInfo.g(), 0L, streamInfo.j, firstFramePosition, inputLength, streamInfo.e(), Math.max(6, streamInfo.c));
    }
}
