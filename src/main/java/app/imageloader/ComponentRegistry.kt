/*
 * Holds immutable lists of interceptors, mappers, fetchers and decoders, with each mapper and
 * fetcher paired with the class it is registered for. A registry is changed only by copying it
 * into a Builder, appending to the copy, and calling build. That yields a new registry while the
 * old one stays unchanged.
 */
package app.imageloader

import decode.Decoder
import fetch.Fetcher
import mapping.Mapper

public class ComponentRegistry private constructor(
    public val interceptors: List<Any>,
    public val mappers: List<Pair<Mapper<*>, Class<*>>>,
    public val fetchers: List<Pair<Fetcher, Class<*>>>,
    public val decoders: List<Decoder>,
) {
    constructor() : this(emptyList(), emptyList(), emptyList(), emptyList())

    fun newBuilder(): Builder = Builder(this)

    /** A builder class to modify an existing [ComponentRegistry]. */
    public class Builder(registry: ComponentRegistry) {
        // These are mutable copies, so adding here never alters the registry the builder came
        // from.
        private val interceptors = registry.interceptors.toMutableList()
        private val mappers = registry.mappers.toMutableList()
        private val fetchers = registry.fetchers.toMutableList()
        private val decoders = registry.decoders.toMutableList()

        fun add(decoder: Decoder) = apply {
            this.decoders += decoder
        }

        fun add(fetcher: Fetcher, type: Class<*>) = apply {
            this.fetchers += fetcher to type
        }

        fun add(mapper: Mapper<*>, type: Class<*>) = apply {
            this.mappers += mapper to type
        }

        fun build() = ComponentRegistry(
            interceptors.toList(),
            mappers.toList(),
            fetchers.toList(),
            decoders.toList()
        )
    }
}
