/*
 * Map helpers that remove entries in place through the map's own iterator, so removal during
 * traversal does not break the iteration.
 */
package tv.melsadex.sdk.utils

internal fun <K, V> MutableMap<K, V>.removeBy(isRemovable: (Map.Entry<K, V>) -> Boolean) {
    val iterator = iterator()
    while (iterator.hasNext()) {
        if (isRemovable(iterator.next())) {
            iterator.remove()
        }
    }
}

internal fun <K, V> MutableMap<K, V>.removeNullValues() {
    removeBy { it.value == null }
}
