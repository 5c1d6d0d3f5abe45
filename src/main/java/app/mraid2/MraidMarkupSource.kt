package app.mraid2

/**
 * Supplies the final HTML string that the web view loads for an ad.
 */
internal interface MraidMarkupSource {
    /**
     * Ad markup ready to be loaded in the web view, with the MRAID and Open Measurement scripts
     * included
     */
    val processedAdMarkup: String
}
