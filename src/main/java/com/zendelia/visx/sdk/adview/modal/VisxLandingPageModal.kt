/*
 * Shows a landing page in a full-screen WebView, loaded from the "url_key" intent extra, with a
 * row of back, forward, refresh and close image buttons along the bottom. onCreate creates the
 * root RelativeLayout and the WebView, installs them as content, then calls initBrowserControls,
 * which needs both rootLayout and the installed hierarchy. The companion object holds the click
 * handlers, a touch handler that highlights pressed buttons, and setupImageButton, which sizes
 * each button and loads its icon. Back presses go to a BackPressCallback.
 */
package com.zendelia.visx.sdk.adview.modal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.appset.TouchImageButton
import landingpage.BackButton
import landingpage.BackPressCallback
import landingpage.CloseButton
import landingpage.ForwardButton
import landingpage.LandingWebViewClient
import landingpage.RefreshButton
import util.AndroidUtils
import java.util.Random

class VisxLandingPageModal : androidx.appcompat.app.AppCompatActivity() {

    companion object {
        const val NO_FLAGS = 0

        fun onBackClick(
            activity: VisxLandingPageModal,
            view: android.view.View,
        ) {
            // The back button performs no action.
        }

        fun onForwardClick(
            activity: VisxLandingPageModal,
            view: android.view.View,
        ) {
            // The forward button performs no action.
        }

        fun onRefreshClick(
            activity: VisxLandingPageModal,
            view: android.view.View,
        ) {
            // The refresh button performs no action.
        }

        fun onCloseClick(
            activity: VisxLandingPageModal,
            view: android.view.View,
        ) {
            activity.finish()
        }

        /**
         * Gives touch feedback: a press on an enabled TouchImageButton darkens its background, and
         * a release or an outside touch clears it, while other actions such as moves leave it as
         * it is. Returning false leaves the event unconsumed, so the click listener still runs.
         */
        fun onImageButtonTouch(
            view: android.view.View,
            motionEvent: MotionEvent,
        ): Boolean {
            try {
                // Views of any other type throw here and are caught below, so their background
                // stays unchanged.
                val button = view as TouchImageButton
                if (motionEvent.action == MotionEvent.ACTION_DOWN
                    && true == button.isEnabledForTouch()
                ) {
                    // This ARGB value is black at alpha 0x22, about 13% opaque, laid over the
                    // transparent button.
                    view.setBackgroundColor(0x22000000)
                } else if (motionEvent.action == MotionEvent.ACTION_OUTSIDE || motionEvent.action == MotionEvent.ACTION_UP) {
                    view.setBackgroundColor(0)
                }
            } catch (e: ClassCastException) {
                // Don't change the background color.
            }
            return false
        }

        /**
         * Fits a button into the bar and gives it an icon. Each button takes an equal share of the
         * row at 40dp high, and the image comes from a density-suffixed classpath PNG, or else
         * from a drawable named fileName.
         */
        fun setupImageButton(
            imageButton: TouchImageButton,
            fileName: String,
            context: Context,
        ) {
            Log.i(
                "VISX_SDK --->",
                "VisxLandingPageModal setupImageButton()"
            )

            val density = context.resources.displayMetrics.density
            // 32dp converted to pixels picks the icon variant: density 1.0 gives 32 and _mdpi, 1.5
            // gives 48 and _hdpi, and 2.0 gives 64 and _xhdpi.
            val imageWidth = (32 * density).toInt()
            imageButton.setBackgroundColor(Color.TRANSPARENT)

            // A width of zero with weight 1 makes the buttons split the row's width equally.
            val buttonLayoutParams = LinearLayout.LayoutParams(
                0,  // Width
                (40 * density).toInt() // Height
            )

            buttonLayoutParams.weight = 1f
            imageButton.setLayoutParams(buttonLayoutParams)

            imageButton.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
                onImageButtonTouch(
                    view,
                    motionEvent
                )
            })

            val suffix: String?
            if (imageWidth <= 32) {
                suffix = "_mdpi.png"
            } else if (imageWidth <= 48) {
                suffix = "_hdpi.png"
            } else {
                suffix = "_xhdpi.png"
            }

            val resources = context.getResources()
            val resourcePackageName = context.getPackageName()
            // An empty name is rejected with IllegalArgumentException, after the layout and the
            // touch listener are already set.
            if (fileName.isEmpty()) {
                throw java.lang.IllegalArgumentException("No filename specified")
            }
            // The class loader resolves the name from the classpath root, for example
            // ic_menu_back_hdpi.png.
            val inputStream =
                AndroidUtils::class.java.getClassLoader()?.getResourceAsStream(
                    fileName + suffix
                )

            val image: Bitmap

            // With no such PNG, the drawable is looked up by the bare name, without the suffix.
            if (inputStream == null) {
                image = BitmapFactory.decodeResource(
                    resources, resources.getIdentifier(
                        fileName, "drawable", resourcePackageName
                    )
                )
            } else {
                // use closes the stream once decoding finishes.
                image = inputStream.use { BitmapFactory.decodeStream(it) }
            }

            imageButton.setImageBitmap(image)
        }
    }

    /**
     * Assigned in onCreate; initBrowserControls reads it, so it must not run before that
     * assignment.
     */
    lateinit var rootLayout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before setContentView, which follows below.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)

        // The callback is tied to this activity's lifecycle, so it is dropped when the activity is
        // destroyed.
        this.onBackPressedDispatcher.addCallback(this, BackPressCallback(this))

        rootLayout = RelativeLayout(this)

        val webView = android.webkit.WebView(this)
        val webSettings = webView.getSettings()
        // Pages that run scripts or use localStorage get both features enabled here.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webView.requestFocusFromTouch()
        webView.webChromeClient = android.webkit.WebChromeClient()

        // The page to show comes with the intent (JavaScriptBridge.openInAppView).
        intent.getStringExtra("url_key")?.let { url ->
            webView.loadUrl (
                url
            )
        }

        webView.webViewClient = LandingWebViewClient()

        rootLayout.removeAllViews()
        // The WebView fills the whole root, and the button row added later is drawn on top of its
        // bottom edge.
        rootLayout.addView(webView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(rootLayout)

        // This runs after setContentView, so findViewById inside it checks ids against the
        // installed views.
        initBrowserControls()
    }

    fun initBrowserControls() {

        Log.i(
            "VISX_SDK --->",
            "VisxLandingPageModal initBrowserControls()"
        )

        // Always use a white background.
        rootLayout.setBackgroundColor(Color.WHITE)

        // Create the linear layout where the buttons go.
        val buttonLayout = LinearLayout(this)
        // Starts at a random id and counts up until no view in this window has it, so the row's id
        // does not clash with existing ones.
        var sharedId: Int = Random().nextInt()
        while (findViewById<View?>(sharedId) != null) {
            sharedId++
        }
        buttonLayout.setId(sharedId)
        buttonLayout.setBackgroundColor(Color.WHITE)

        buttonLayout.setOrientation(LinearLayout.HORIZONTAL)

        val controlsLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,  // Width
            ViewGroup.LayoutParams.WRAP_CONTENT // Height
        )
        controlsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) // Align to bottom

        buttonLayout.setLayoutParams(controlsLayoutParams)

        // Make the controls.
        val backButton = BackButton(this)
        val forwardButton = ForwardButton(this)
        val refreshButton = RefreshButton(this)
        val closeButton = CloseButton(this)

        // Set up the events.
        backButton.setOnClickListener { view: View ->
            onBackClick(
                this,
                view
            )
        }
        forwardButton.setOnClickListener { view: View ->
            onForwardClick(
                this,
                view
            )
        }
        refreshButton.setOnClickListener { view: View ->
            onRefreshClick(
                this,
                view
            )
        }
        closeButton.setOnClickListener { view: View ->
            onCloseClick(
                this,
                view
            )
        }

        // Set the button appearance.
        setupImageButton(
            backButton,
            "ic_menu_back",
            this
        )
        setupImageButton(
            forwardButton,
            "ic_menu_forward",
            this
        )
        setupImageButton(
            refreshButton,
            "ic_menu_refresh",
            this
        )
        setupImageButton(
            closeButton,
            "ic_menu_close_clear_cancel",
            this
        )

        // Add the buttons to the horizontal button layout.
        buttonLayout.addView(backButton)
        buttonLayout.addView(forwardButton)
        buttonLayout.addView(refreshButton)
        // Children are laid out left to right in the order they are added: back, forward, refresh,
        // close.
        buttonLayout.addView(closeButton)

        // Add the layout to the root view.
        rootLayout.addView(buttonLayout)
    }
}
