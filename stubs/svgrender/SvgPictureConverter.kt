// Stand-in for the SVG renderer that ImageDownloadTask calls: AndroidSVG draws the document into a Picture.
package svgrender

import android.graphics.Picture
import com.caverock.androidsvg.SVG

class SvgPictureConverter(private val svg: SVG) {
    fun toPicture(): Picture? = svg.renderToPicture()
}
