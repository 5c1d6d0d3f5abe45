/*
 * Evaluates a JavaScript snippet in a new WebView with JavaScript enabled, after removing script
 * tags.
 */
package app.webjs

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView

internal class JavascriptInjector(
        internal val context: Context){

    /**
     * Used to evaluate JavaScript.
     * @param script JavaScript to be evaluated
     */
    fun evaluateScript(script: String?) {
        // Null or empty input returns here, which keeps the later non-null assertion from failing.
        if (TextUtils.isEmpty(script)) return
        // Any RuntimeException from creating or using the WebView is swallowed, so failures stay
        // silent.
        try {
            val web = WebView(context)
            web.settings.javaScriptEnabled = true
            web.evaluateJavascript(
                    script!!.replace("<script>", "")
                            .replace("</script>", ""), null)
        } catch (ignore: RuntimeException) {
        }
    }
}
