package extractor.flac;

import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.FlacFrameReader;
import androidx.media3.extractor.FlacStreamMetadata;

import java.io.IOException;

final class FlacBinarySearchSeeker extends BinarySearchSeeker {

    private static final class FlacSeekTimestampSearcher implements BinarySearchSeeker.TimestampSeeker {
        private final FlacStreamMetadata streamInfo;
        private final int minFrameSize;
        private final FlacFrameReader.SampleNumberHolder frameHeaderHolder;

        private FlacSeekTimestampSearcher(FlacStreamMetadata streamInfo, int minFrameSize) {
            this.streamInfo = streamInfo;
            this.minFrameSize = minFrameSize;
            frameHeaderHolder = new FlacFrameReader.SampleNumberHolder();
        }

        /**
         * Moves the peek position one byte at a time until checkFrameHeaderFromPeek returns true, then returns
         * frameHeaderHolder.sampleNumber. The search never looks at the last 6 bytes.
         */
        private long findFrameStart(ExtractorInput input) throws IOException {
            while (input.getPeekPosition() < input.getLength() - 6
                    && !FlacFrameReader.checkFrameHeaderFromPeek(input, streamInfo, minFrameSize, frameHeaderHolder)) {
                input.advancePeekPosition(1);
            }
            // Within 6 bytes of the end, the peek position jumps to the end and streamInfo.totalSamples is
            // returned instead of a header value.
            if (input.getPeekPosition() >= input.getLength() - 6) {
                input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
                return streamInfo.totalSamples;
            }
            return frameHeaderHolder.sampleNumber;
        }

        @Override
        public BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimePosition) throws IOException {
            long startPos = input.getPosition();
            long firstFramePosition = findFrameStart(input);
            long firstFramePeekPos = input.getPeekPosition();
            // Advances at least 6 bytes, or streamInfo.minFrameSize if that is larger, so the second search
            // starts past the first match.
            input.advancePeekPosition(Math.max(6, streamInfo.minFrameSize));
            long secondFramePosition = findFrameStart(input);
            long secondFramePeekPos = input.getPeekPosition();
            // The target lies between the two values, so the result uses the first match's peek
            // position. Otherwise it uses the second match if that is not past the target, or the
            // first value and the start position.
            if (firstFramePosition <= targetTimePosition && secondFramePosition > targetTimePosition) {
                return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(firstFramePeekPos);
            }
            if (secondFramePosition <= targetTimePosition) {
                return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(secondFramePosition, secondFramePeekPos);
            }
            return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(firstFramePosition, startPos);
        }

        @Override
        public void onSeekFinished() {
            BinarySearchSeeker.TimestampSeeker.super.onSeekFinished();
        }
    }

    /**
     * Uses the same max(6, streamInfo.minFrameSize) skip as the searcher.
     */
    public FlacBinarySearchSeeker(final FlacStreamMetadata streamInfo, int minFrameSize, long firstFramePosition, long inputLength) {
        super(timeUs -> streamInfo.getSampleNumber(timeUs), new FlacSeekTimestampSearcher(streamInfo, minFrameSize), streamInfo.getDurationUs(), 0L, streamInfo.totalSamples, firstFramePosition, inputLength, streamInfo.getApproxBytesPerFrame(), Math.max(6, streamInfo.minFrameSize));
    }
}
