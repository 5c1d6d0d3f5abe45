package com.taltator.addapptr.internal.module

import com.taltator.addapptr.PriceInfo

object ExchangeRateHelper {
    /**
     * Null means no rules are set; it is never a zero rate.
     */
    var exchangeRateRules: Map<PriceInfo.Currency, Double>? = null
}
