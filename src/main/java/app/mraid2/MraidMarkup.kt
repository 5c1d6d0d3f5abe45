/*
 * Builds the HTML that the ad web view loads. Script tags for mraid.js and the Open Measurement
 * SDK are added unless the markup already references them. Markup that is not HTML is wrapped in a
 * minimal page with a fixed viewport, and an optional tracker script is appended. All work happens
 * once in init, and the result is exposed read-only through processedAdMarkup.
 */
package app.mraid2

import app.HtmlDetector

import sdk.display.MraidEnvironment

internal class MraidMarkup(
    adMarkup: String, bannerTrackerJsScript: String?,
    mraidJsScriptUrl: String = MraidEnvironment.instance.mraidBridgeUrl,
    omsdkJsScriptUrl: String = System.getProperty("sas.omsdk.url", "https://static.example/sdk/omsdk/1.4.12/omsdk-v1.min.js")
) : MraidMarkupSource {
    private val _processedAdMarkup: String

    override val processedAdMarkup: String
        get() = _processedAdMarkup

    init {
        // A null or empty tracker script adds nothing, and otherwise the script goes after the ad
        // markup on a new line.
        val closeKeywordScript =
            if (bannerTrackerJsScript != null && bannerTrackerJsScript.isNotEmpty())
                "\n$bannerTrackerJsScript"
            else ""
        var markupScriptTags = ""
        // Only a quoted reference counts as present, so both src="mraid.js" and 'mraid.js' prevent
        // a duplicate tag.
        if (!adMarkup.contains("\"mraid.js\"") && !adMarkup.contains("'mraid.js'"))
            // The injected tag uses the bare name and is pointed at the bridge URL by the replace
            // at the end of init.
            markupScriptTags += "<script src=\"mraid.js\"></script>"

        if (!adMarkup.contains("\"$omsdkJsScriptUrl\"") && !adMarkup.contains("'$omsdkJsScriptUrl'"))
            markupScriptTags += "<script src=\"$omsdkJsScriptUrl\"></script>"

        // A trailing newline is added only when at least one tag was injected.
        if (!markupScriptTags.isEmpty()) {
            markupScriptTags += "\n"
        }

        // HTML markup gets the tags placed directly in front of it rather than inside a head
        // element.
        val htmlAd = if (HtmlDetector.isHtml(adMarkup)) {
            markupScriptTags + adMarkup + closeKeywordScript
        } else {

            "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, " +
                    "maximum-scale=1.0, user-scalable=no\"/>\n" +
                    markupScriptTags +
                    "</head><body style=\"text-align:center;margin:0\">\n" +
                    adMarkup + closeKeywordScript +
                    "\n</body></html>"
        }
        // Point mraid.js references to the bridge script URL
        _processedAdMarkup = htmlAd
            .replace("\"mraid.js\"", "\"$mraidJsScriptUrl\"")
            .replace("'mraid.js'", "'$mraidJsScriptUrl'")
    }

    companion object {

    }
}
