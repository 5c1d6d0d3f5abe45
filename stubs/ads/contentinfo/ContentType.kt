// Stand-in for the RTB SDK's content-info kinds (ads.contentinfo), which are not in this build: the kind of a cached
// creative's content, and what a tap on the "About this ad" badge does.
package ads.contentinfo

enum class ContentType { VAST, VPAID }

enum class ExpandAction { EXPAND, OPEN }
