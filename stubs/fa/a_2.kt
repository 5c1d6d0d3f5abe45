// Stand-in for the web-ad SDK's size formatting (com.zendelia.visx): a size in dips as text for the page's events.
package fa

object a_2 {
    fun d(value: Float): String = value.toString()
}
