// Stand-in for the mediation layer's Unity Ads helper. A key is "gameId" or "gameId:placementId": it initialises Unity
// Ads with the game id and hands back the placement id (none for a key without one). A placement serves one ad at a
// time.
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.taltator.addapptr.internal.module.ActionResult
import com.unity3d.ads.UnityAds

object UnityHelper {
    private val placementIdsInUse = mutableSetOf<String>()

    fun initAndExtractPlacementId(adId: String, activity: Activity): ActionResult<String?> {
        val parts = adId.split(":")
        if (parts[0].isEmpty()) return ActionResult.Error("Unity Ads game id is missing in the key")
        if (UnityAds.getGameId() != parts[0]) UnityAds.initialize(activity, parts[0])
        return ActionResult.Success(parts.getOrNull(1))
    }

    fun addPlacementIdInUse(placementId: String): ActionResult<Boolean> =
        if (placementIdsInUse.add(placementId)) ActionResult.Success(true)
        else ActionResult.Error("Unity Ads placement $placementId is already in use")

    fun removePlacementIdInUse(placementId: String) = placementIdsInUse.remove(placementId)
}
