// Stand-in for the mediation layer's public AdNetwork enum: the networks its adapters and consent code name.
package com.taltator.addapptr

enum class AdNetwork {
    ADMOB, ADMOBBIDDING, APPLOVIN, APPLOVINMAX, DFP, DFPDIRECT, FACEBOOK, HUAWEI, INMOBI, IRONSOURCENEW, KIDOZ, METABIDDING,
    GRAVITERTB, MINTEGRAL, PUBNATIVE, SUPERAWESOME, UNITY, VUNGLE2
}
