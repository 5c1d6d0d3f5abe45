/*
 * Moshi-serializable immutable model holding the image URL for a native ad's media, with a static
 * factory in the companion object.
 */
package com.criteo.publisher.advancednative

import androidx.annotation.Keep
import com.criteo.publisher.annotation.Internal
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URL

/**
 * Model holding media content for a given Native Criteo ad.
 */
@Keep
@JsonClass(generateAdapter = true)
data class CriteoMedia(

    @Json(name = "imageUrl")
    @field:Internal("AdMob Adapter")
    val imageUrl: URL

) {

    companion object {

        @JvmStatic
        fun create(imageUrl: URL): CriteoMedia {
            return CriteoMedia(imageUrl)
        }

    }

}
