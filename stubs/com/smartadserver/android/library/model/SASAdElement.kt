// Stand-ins for the Smart AdServer SDK's ad element and reward (com.smartadserver.android.library.model); a() and b()
// are that SDK's obfuscated getters (reward: amount and currency).
package com.smartadserver.android.library.model

class SASAdElement(val placement: h6.b_2)

class SASReward(private val amount: Double, private val currency: String) {
    fun a() = amount
    fun b() = currency
}
