/*
 * Unchecked exception with a message like "HTTP 404: Not Found".
 */
package network2

import okhttp3.Response

class HttpResponseException(private val response: Response) : RuntimeException("HTTP ${response.code}: ${response.message}") {

}
