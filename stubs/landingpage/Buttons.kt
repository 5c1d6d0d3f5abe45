// Stand-ins for the web-ad SDK's landing page buttons (com.zendelia.visx), each an image button of the browser bar.
package landingpage

import android.content.Context
import app.appset.TouchImageButton

class BackButton(context: Context) : TouchImageButton(context)

class ForwardButton(context: Context) : TouchImageButton(context)

class RefreshButton(context: Context) : TouchImageButton(context)

class CloseButton(context: Context) : TouchImageButton(context)
