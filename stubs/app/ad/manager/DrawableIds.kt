// Stand-in for the web-ad SDK's drawable ids (com.zendelia.visx).
package app.ad.manager

object DrawableIds {
    val CLOSE_BUTTON = uk.co.zalnovik.heartsfree.R.drawable.visx_close_button
}
