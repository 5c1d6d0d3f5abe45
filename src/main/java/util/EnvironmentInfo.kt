/*
 * Builds a JSON snapshot of app, creative, device, placement and user details for one ad
 * controller. The constructor seeds data with an empty object per category. put2 writes one key
 * into a category object, or at the top level for NONE. collect fills all five categories from the
 * controller, the package manager, Build constants and default shared preferences. JSON errors
 * inside put2 are logged as warnings rather than thrown.
 */
package util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.preference.PreferenceManager
import app.ad.manager.VisxAdController
import app.layout.LayoutUtils
import app.logging.Logger2
import app.orientation.OrientationHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class EnvironmentInfo {

    enum class Category(val value: String){
        NONE("none"),
        APP("app"),
        CREATIVE("creative"),
        DEVICE("device"),
        PLACEMENT("placement"),
        USER("user")
    }

    /**
     * Public and reassignable; put2 relies on the seeded category objects, since getJSONObject
     * throws for a missing key and that failure is only logged.
     */
    var data = JSONObject()

    init {
        data.put(Category.APP.value, JSONObject())
        data.put(Category.CREATIVE.value, JSONObject())
        data.put(Category.DEVICE.value, JSONObject())
        data.put(Category.PLACEMENT.value, JSONObject())
        data.put(Category.USER.value, JSONObject())
    }

    companion object {
        /**
         * True only when the key holds a non-empty string; a missing key returns the empty default
         * and so gives false.
         */
        fun isJsonStored(context: Context): Boolean {
            val storedJSON = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("json.shared.pref.key", "")
            return (storedJSON!= null && storedJSON.isNotEmpty())
        }
    }

    /**
     * Inserts any given Object into the passed Category.
     * key: the key of the field that will be created within the Category's JSONObject
     * value: any value. in this case String is fine
     */
     fun put2(category: Category, key: String, value: Any) {
        try {
            // Category values match the keys seeded in init, so each category other than NONE
            // resolves to its own sub-object.
            when (category) {
                Category.NONE -> {
                    data.put(key, value)
                }
                else -> {
                    data.getJSONObject(category.value).put(key, value)
                }
            }
        }
        catch (e: JSONException) {
            Logger2.warn("JSON_ENV.put() exception: ${e.message}")
        }
    }

    fun collect(manager: VisxAdController) {
        val context = manager.context

        put2(Category.APP, "platform", manager.adEnvironment)
        put2(Category.APP, "hasRemoteConfig", isJsonStored(context))
        put2(Category.APP, "appName", AndroidUtils.getAppName(context) ?: "App name could not be acquired")
        // A missing package yields an empty version instead of ending collect; the second
        // getPackageInfo call below has no catch, so NameNotFoundException there propagates.
        put2(Category.APP, "appVersion", try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.toString()
        } catch (err: PackageManager.NameNotFoundException) {
            err.printStackTrace()
            ""
        })
        val packageInfo : PackageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        // ApplicationInfo.minSdkVersion exists only from API 24 (N), so older devices report 1.
        put2(Category.APP, "minTarget", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            packageInfo.applicationInfo!!.minSdkVersion.toLong()
        } else {
            1L
        })

        put2(Category.CREATIVE, "placementType", manager.placementType)

        put2(Category.DEVICE, "os", "Android")
        put2(Category.DEVICE, "osVersion", Build.VERSION.RELEASE)
        put2(Category.DEVICE, "orientation", OrientationHelper.getOrientationName(context))
        put2(Category.DEVICE, "screenSize",
                JSONObject().apply {
                    // getAbsoluteSize is called once per dimension, and both sizes are stored as
                    // doubles.
                    put("width", LayoutUtils.getAbsoluteSize(context).width.toDouble())
                    put("height", LayoutUtils.getAbsoluteSize(context).height.toDouble())
                })
        put2(Category.DEVICE, "manufacturer", Build.MANUFACTURER)
        put2(Category.DEVICE, "model", Build.MODEL)

        put2(Category.DEVICE, "browserLanguage", Locale.getDefault().language)

        // Stores the simple class name of the anchor view, or an empty string when there is no
        // view.
        put2(Category.PLACEMENT, "anchorViewType", manager.viewElement?.let { it::class.java.simpleName } ?: "")
        put2(Category.PLACEMENT, "publisherSize", JSONObject().apply {
            put("width", manager.storedWidth)
            put("height", manager.storedHeight)
        })
        put2(Category.PLACEMENT, "isMediation", false)
        put2(Category.PLACEMENT, "auid", manager.adUnitId)


        put2(Category.USER, "idType", "aaid")
        // Reads the IAB TCF consent string from default preferences; an absent or null value is
        // stored as an empty string.
        put2(Category.USER, "consentString", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("IABTCF_TCString", "") ?: "")


    }


}
