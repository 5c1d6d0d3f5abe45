package com.callara.displaysdk.bidding

import java.util.Locale

import parsing.ParsingException

/**
 * The Currency enum represents the currencies supported by the bidding SDK.
 */
public enum class Currency {
    EUR,
    USD,
    GBP,
    CHF,
    CAD,
    PLN,
    RUB,
    CZK,
    HUF,
    UAH,
    TRY,
    COP,
    AED,
    ARS,
    RON,
    BGN,
    HRK,
    BRL,
    MXN,
    DKK,
    SEK,
    NOK,
    CNY,
    HKD,
    JPY,
    KRW,
    SGD,
    TWD;

    public companion object {
        /**
         * Parses the raw currency by uppercasing it and comparing it with the supported currencies
         * @param rawCurrency the currency to be parsed
         * @return the corresponding currency object
         * @throws [ParsingException] if the given currency does not exist in Currency enum
         */
        public fun parseCurrency(rawCurrency: String): Currency {
            val result = rawCurrency.uppercase(Locale.ROOT)
            // Matching is exact after uppercasing, with no trimming, so " usd" is rejected. Every
            // code absent from this list throws ParsingException instead of returning null.
            return when (result) {
                "AED" -> AED
                "ARS" -> ARS
                "BGN" -> BGN
                "BRL" -> BRL
                "CAD" -> CAD
                "CHF" -> CHF
                "CNY" -> CNY
                "COP" -> COP
                "CZK" -> CZK
                "DKK" -> DKK
                "EUR" -> EUR
                "GBP" -> GBP
                "HKD" -> HKD
                "HRK" -> HRK
                "HUF" -> HUF
                "JPY" -> JPY
                "KRW" -> KRW
                "MXN" -> MXN
                "NOK" -> NOK
                "PLN" -> PLN
                "RON" -> RON
                "RUB" -> RUB
                "SEK" -> SEK
                "SGD" -> SGD
                "TRY" -> TRY
                "TWD" -> TWD
                "UAH" -> UAH
                "USD" -> USD
                else -> throw ParsingException("Given `$rawCurrency` is an invalid currency")
            }
        }
    }
}
