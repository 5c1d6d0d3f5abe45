/*
 * Runs one ad call: a factory-made AdRequestParams2 builds the URL and body, the reporter is told
 * of the request, the AdTransport sends it, and the reported response text is returned. Failures
 * are mapped: a coroutine timeout becomes AdLoadException, an empty response becomes
 * AdVerificationException, and any other exception becomes AdParseException.
 */
package ads.request

import config.RemoteConfig
import app.error.AdLoadException
import app.error.AdParseException
import app.error.AdVerificationException
import kotlinx.coroutines.TimeoutCancellationException
import app.ad2.AdRequestSettings
import reporting.AdLoadReporter

class AdRequestManager(
    private val contextInfo: AdRequestSettings,
    private val adRequestExecutor: AdTransport = AdHttpExecutor(),
    private val adRequestBuilderFactory: (AdRequestInfo, RemoteConfig) -> AdRequestParams2 =
        { adRequestInfo: AdRequestInfo, remoteConfig: RemoteConfig ->
            AdQueryBuilder(adRequestInfo, contextInfo, remoteConfig)
        }
    ) : AdRequestApi {

    override suspend fun requestAd(adRequestInfo: AdRequestInfo,
                                   staticConfig: RemoteConfig,
                                   reporter: AdLoadReporter): String {
        val adRequestParams: AdRequestParams2 = adRequestBuilderFactory(adRequestInfo, staticConfig)

        // URL and parameters are built outside the try, so an exception while building them
        // propagates unwrapped and without a reporter call.
        val url = adRequestParams.buildUrl()
        val parameters = adRequestParams.getParameters()
        try {
            reporter.onAdRequest(adRequestInfo.adPlacement, url, parameters)

            val response = adRequestExecutor.sendRequest(url, parameters)

            // The empty case is reported before the throw, so the reporter sees it with the flag
            // set.
            val adResponseEmpty = response.isEmpty()
            reporter.onAdResponse(response, adResponseEmpty)

            if (adResponseEmpty) {
                throw AdVerificationException("The server did not return any ad.")
            }

            return response
        } catch (timeoutCancellationException: TimeoutCancellationException) {
            reporter.onAdRequestTimeout(timeoutCancellationException)
            throw AdLoadException("Timeout hit during ad call.")
        } catch (adVerificationException: AdVerificationException) {
            // Rethrown as is; without this clause the Exception handler below would report it as a
            // request error and wrap it into AdParseException.
            throw adVerificationException
        } catch (exception: Exception) {
            reporter.onAdRequestError(exception)
            // A null message becomes an empty string.
            throw AdParseException(exception.message ?: "")
        }
    }

}
