package com.raltetia.core.di

import kotlin.reflect.KClass
import kotlin.reflect.typeOf

/** A binding's key: its (boxed) class and an optional name. */
data class BindingKey(val type: Class<*>, val name: String?)

@PublishedApi
internal fun keyOf(clazz: Class<*>, name: String?) = BindingKey(clazz.kotlin.javaObjectType, name)

@PublishedApi
internal fun keyOf(classifier: Any?, name: String?) = keyOf((classifier as KClass<*>).java, name)

/**
 * A set of bindings registered in a subclass's `init` block. Every binding is module-scoped: its
 * provider runs lazily, on the first lookup, and that one instance serves every later lookup.
 * Lookups made inside a provider resolve in the component that owns the module.
 */
abstract class Module {
    private val providers = HashMap<BindingKey, () -> Any?>()
    private val instances = HashMap<BindingKey, Any?>()
    internal lateinit var owner: Component

    @PublishedApi
    internal fun register(key: BindingKey, factory: () -> Any?) {
        providers[key] = factory
    }

    internal fun provides(key: BindingKey) = providers.containsKey(key)

    internal fun instance(key: BindingKey): Any? = synchronized(this) {
        if (!instances.containsKey(key)) instances[key] = providers.getValue(key)()
        instances[key]
    }

    fun <T> provideModuleScoped(clazz: Class<T>, name: String? = null, factory: () -> T?) {
        register(keyOf(clazz, name), factory)
    }

    inline fun <reified T> provideModuleScoped(name: String? = null, noinline factory: () -> T) {
        register(keyOf(typeOf<T>().classifier, name), factory)
    }

    /** A lookup of [I] is served by the [Impl] binding. */
    inline fun <reified I, reified Impl> bind() {
        val target = keyOf(typeOf<Impl>().classifier, null)
        register(keyOf(typeOf<I>().classifier, null)) { lookup(target) }
    }

    @PublishedApi
    internal fun lookup(key: BindingKey): Any? = owner.resolve(key)

    fun <T> get(clazz: Class<T>): T = owner.get(clazz)

    fun <T> get(clazz: Class<T>, name: String): T = owner.get(clazz, name)

    fun <T> getOrNull(clazz: Class<T>): T? = owner.getOrNull(clazz)

    inline fun <reified T> get(name: String? = null): T {
        val key = keyOf(typeOf<T>().classifier, name)
        return (lookup(key) as T?) ?: throw IllegalStateException("No value bound for $key")
    }
}
