// Stand-ins for LevelPlay's ad info and ad error, as its listeners receive them.
package com.unity3d.mediation

class LevelPlayAdInfo(val adUnitId: String)

class LevelPlayAdError(val adUnitId: String?, val errorCode: Int, val errorMessage: String?)
