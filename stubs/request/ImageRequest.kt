// Stand-ins for the image library's request and result types, with the listener that RequestListener extends.
package request

class ImageRequest {
    interface Listener {
        fun onStart(request: ImageRequest)

        fun onCancel(request: ImageRequest)

        fun onError(request: ImageRequest, throwable: Throwable)

        fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata)
    }
}

class ImageResult {
    class Metadata
}
