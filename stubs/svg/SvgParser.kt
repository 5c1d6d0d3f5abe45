// Stand-in for the SVG parser that ImageDownloadTask calls: hands the parsing on to AndroidSVG.
package svg

import com.caverock.androidsvg.SVG
import java.io.InputStream

class SvgParser {
    fun parse(input: InputStream): SVG = SVG.getFromInputStream(input)
}
