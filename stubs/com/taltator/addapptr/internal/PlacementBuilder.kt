// Stand-in for the mediation layer's placement registry: each placement the layer creates is added, and the debug
// screen lists them in that order.
package com.taltator.addapptr.internal

object PlacementBuilder {
    private val created = mutableListOf<PlacementImplementation>()

    fun add(placement: PlacementImplementation) {
        created.add(placement)
    }

    fun getPlacements(): List<PlacementImplementation> = created.toList()
}
