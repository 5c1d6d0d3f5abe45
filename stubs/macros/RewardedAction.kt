// Stand-in for the RTB SDK's VAST macro resolver (macros.RewardedAction), which is not in this build: what
// TrackingFirer asks to fill the player's own macros of a tracking URL, the playhead ([CONTENTPLAYHEAD],
// [ADPLAYHEAD], [MEDIAPLAYHEAD] as HH:MM:SS.mmm) and the media file ([ASSETURI]).
package macros

import encoding.Encoder
import java.util.Locale

class RewardedAction(private val playhead: () -> Long, private val assetUri: String?) {
    val resolver = this

    fun resolve(url: String): String {
        val ms = playhead()
        val time = String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000)
        var resolved = url
        for (macro in listOf("[CONTENTPLAYHEAD]", "[ADPLAYHEAD]", "[MEDIAPLAYHEAD]")) {
            resolved = resolved.replace(macro, Encoder.encode(time) ?: "-1")
        }
        return resolved.replace("[ASSETURI]", Encoder.encode(assetUri) ?: "-1")
    }
}
