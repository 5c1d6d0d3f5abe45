// Stand-in for the mediation layer's public AdNetwork enum: the networks its adapters and consent code name.
package com.taltator.addapptr

enum class AdNetwork {
    ADMOB, ADMOBBIDDING, APPLOVIN, APPLOVINMAX, DFP, DFPDIRECT, DISPLAYIO, FACEBOOK, FEEDAD, HUAWEI, INMOBI, IRONSOURCENEW,
    KIDOZ, METABIDDING, GRAVITERTB, MINTEGRAL, PUBNATIVE, SMAATO, SMARTAD, SUPERAWESOME, TAPPX, UNITY, VUNGLE2
}
