package app

internal class CacheBustingUrl(prodUrl: String, private val baseUrl: String?, private val bustCache: Boolean) {

    private val url = prodUrl

    /**
     * Returns the base url with a cache busting parameter if cache busting is enabled and a
     * base url is set, else the production url.
     *
     * @return The url to use.
     */
    fun getUrl() = if (!bustCache || baseUrl == null) {
        // Otherwise the current epoch milliseconds become the query, so each call gives a
        // different url.
        url
    } else {
        "${baseUrl}?${System.currentTimeMillis()}"
    }
}
