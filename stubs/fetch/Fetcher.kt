// Stand-ins for the image library's fetch types that ComponentRegistry and RequestListener name.
package fetch

interface Fetcher

class FetchResult
