// Stand-in for the web-ad SDK's storePicture results (com.zendelia.visx), each failure with its message.
package app.picture

enum class StoreResult(val message: String?) {
    SUCCESS(null),
    ERROR_INVALID_ARGUMENT("Picture URL is missing or invalid"),
    ERROR_CONNECTION("Picture could not be downloaded"),
    ERROR_NO_SD_CARD("No external storage to save the picture"),
    ERROR_SAVING("Picture could not be saved"),
    ERROR_IMAGE_TOO_BIG("Picture is too big")
}
