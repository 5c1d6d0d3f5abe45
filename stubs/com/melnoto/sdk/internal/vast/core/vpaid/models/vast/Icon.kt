// Stand-in for the RTB SDK's VAST models (com.melnoto.sdk.internal.vast.core.vpaid.models.vast) that are not in this
// build: a tracking event of a linear ad (<Tracking event="...">url</Tracking>) and an industry icon (<Icon>), as
// loader.AdCacheLoader reads them from the VAST answer. Absent texts are empty.
package com.melnoto.sdk.internal.vast.core.vpaid.models.vast

class Tracking(val event: String, val text: String)

class Icon(
    val staticResources: ArrayList<TextNode>,
    val iconClicks: IconClicks?,
    val iconViewTrackingList: ArrayList<TextNode>,
    val xPosition: String,
    val yPosition: String,
    val width: String,
    val height: String,
)

class IconClicks(val iconClickThrough: TextNode?, val iconClickTrackingList: ArrayList<TextNode>)

/** An element's text: a resource URL or a tracker. */
class TextNode(val text: String)
