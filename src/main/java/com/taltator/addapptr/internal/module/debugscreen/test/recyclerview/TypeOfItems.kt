package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview

/**
 * Gives each row kind its view type number; the numbers must stay unique because the adapter looks
 * entries up by toInt.
 */
internal enum class TypeOfItems (internal val toInt: Int) {
    TYPE_PLACEMENT_WITH_NAME (0),
    TYPE_PLACEMENT_DEBUG_INFO (1)
}
