/*
 * Defines the callback interface an image request reports its steps to. The steps cover size
 * resolution, mapping, fetching, decoding, transformation and transition, plus the start, success,
 * error and cancel events inherited from ImageRequest.Listener. Implementers override only the
 * callbacks they need. A Factory supplies one listener per request, and the default factory hands
 * out a single shared no-op listener.
 */
package app.imageloader

import android.graphics.Bitmap
import decode.DecodeResult
import decode.Decoder
import decode.Options
import fetch.FetchResult
import fetch.Fetcher
import request.ImageRequest
import request.ImageResult
import tv.melsadex.coil.size.Size

/** Receives callbacks for the steps of an image request; every callback defaults to doing nothing. */
public interface RequestListener : ImageRequest.Listener {

    public fun onTransformStart(request: ImageRequest, input: Bitmap) {
    }

    public fun onMapStart(request: ImageRequest, input: Any) {
    }

    /**
     * Receives the fetcher and the options it will be run with. onFetchEnd receives these plus the
     * FetchResult.
     */
    public fun onFetchStart(
        request: ImageRequest,
        fetcher: Fetcher,
        options: Options,
    ) {
    }

    public fun onTransformEnd(request: ImageRequest, output: Bitmap) {
    }

    public fun onFetchEnd(
        request: ImageRequest,
        fetcher: Fetcher,
        options: Options,
        result: FetchResult,
    ) {
    }

    public fun onSizeResolved(request: ImageRequest, size: Size) {
    }

    public fun onMapEnd(request: ImageRequest, output: Any) {
    }

    public fun onDecodeEnd(
        request: ImageRequest,
        decoder: Decoder,
        options: Options,
        result: DecodeResult,
    ) {
    }

    public fun onSizeResolveStart(request: ImageRequest) {
    }

    public fun onTransitionStart(request: ImageRequest) {
    }

    public fun onDecodeStart(
        request: ImageRequest,
        decoder: Decoder,
        options: Options,
    ) {
    }

    public fun onTransitionEnd(request: ImageRequest) {
    }

    /**
     * The overrides of ImageRequest.Listener are given empty bodies here too, so implementers are
     * not forced to write them.
     */
    override fun onCancel(request: ImageRequest) {
    }

    override fun onError(request: ImageRequest, throwable: Throwable) {
    }

    override fun onStart(request: ImageRequest) {
    }

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
    }

    /**
     * Factory is a fun interface, so a lambda can serve as one, as createFactory does below.
     */
    public fun interface Factory {
        public fun create(request: ImageRequest): RequestListener

        public companion object {
            /** A [Factory] that always returns [RequestListener.DEFAULT_LISTENER]. */
            @JvmField
            public val DEFAULT_FACTORY: Factory = createFactory(RequestListener.DEFAULT_LISTENER)

            /** Returns a [Factory] that hands out the same [listener] for every request. */
            public fun createFactory(listener: RequestListener): Factory = Factory { listener }
        }
    }

    public companion object {
        /** A listener that does nothing. */
        @JvmField
        public val DEFAULT_LISTENER: RequestListener = object : RequestListener {}
    }
}
