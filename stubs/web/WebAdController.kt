// Stand-in for the display SDK's missing controller of HTML ads: it keeps what an HTML ad's rendering needs (its
// session token, the feedback logger, the frame the web view goes in and the opener of clicked URLs).
package web

import android.content.Context
import logging.AdFeedbackLogger
import view.WebViewHolder

class WebAdController(
    context: Context,
    token: String,
    feedbackLogger: AdFeedbackLogger,
    viewHolder: WebViewHolder,
    openUrl: (String) -> Unit,
)
