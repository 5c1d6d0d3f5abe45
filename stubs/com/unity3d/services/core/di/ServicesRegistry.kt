// Stand-in for Unity Ads' service registry: a service is registered under its key with the factory that builds it,
// and built once, when it is first resolved.
package com.unity3d.services.core.di

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

data class ServiceKey(val named: String, val instanceClass: KClass<*>)

class ServicesRegistry {
    private val services = ConcurrentHashMap<ServiceKey, Lazy<*>>()

    fun <T> registerService(key: ServiceKey, factory: () -> T) {
        services[key] = lazy(factory)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> resolveService(key: ServiceKey): T =
        (services[key] ?: throw IllegalStateException("No service registered for $key")).value as T
}
