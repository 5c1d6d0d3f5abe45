// Stand-in for the display SDK's missing OM tracking helper: calls a verification tracking URL, in the background or
// at once.
package network

import android.content.Context
import app.AppContextHolder
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OmSdkHelper(private val client: OkHttpClient) {
    fun report(url: String, inBackground: Boolean) {
        val call = try {
            client.newCall(Request.Builder().url(url).build())
        } catch (e: IllegalArgumentException) {
            return
        }
        if (inBackground) {
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}
                override fun onResponse(call: Call, response: Response) = response.close()
            })
        } else {
            try { call.execute().close() } catch (e: IOException) {}
        }
    }
}

object OmSdkHelperFactory {
    @JvmStatic
    fun getInstance(context: Context?): OmSdkHelper = OmSdkHelper(AppContextHolder.getHttpClient())
}
