// Stand-in for the mediation layer's public AdNetwork enum: the networks its adapters and consent code name.
package com.taltator.addapptr

enum class AdNetwork {
    ADMOB, ADMOBBIDDING, APPLOVIN, DFP, DFPDIRECT, FACEBOOK, INMOBI, IRONSOURCENEW, KIDOZ, METABIDDING, PUBNATIVE,
    SUPERAWESOME, UNITY, VUNGLE2
}
