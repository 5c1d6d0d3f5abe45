// Stand-in for the display SDK's missing ad-call result: the ads of an answer, with the answer they were read from.
package model

import app.ad2.Ad2

class AdResponse(val ads: List<Ad2>, val rawResponse: String?)
