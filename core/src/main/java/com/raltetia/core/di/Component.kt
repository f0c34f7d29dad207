/*
 * Resolves bindings by class and optional name across a tree of components. A key is looked up in
 * this component's own modules first, then in each dependency in order, recursively. A private
 * sentinel tells a missing binding apart from a binding whose value is null. resolve returns null
 * in both cases, while require throws a different message for each.
 */
package com.raltetia.core.di

/**
 * A graph of [modules] that falls back on the components it depends on: a lookup is served by
 * its own modules first, then by [dependencies] in order, recursively.
 */
abstract class Component(
    private val modules: List<Module>,
    private val dependencies: List<Component> = emptyList(),
) {
    private object Missing

    init {
        modules.forEach { it.owner = this }
    }

    private fun find(key: BindingKey): Any? {
        // The first module that provides the key wins even if its value is null, and dependencies
        // are then not consulted.
        modules.firstOrNull { it.provides(key) }?.let { return it.instance(key) }
        for (dependency in dependencies) {
            val value = dependency.find(key)
            if (value !== Missing) return value
        }
        return Missing
    }

    @PublishedApi
    internal fun resolve(key: BindingKey): Any? = find(key).takeIf { it !== Missing }

    private fun <T> require(key: BindingKey): T {
        val value = find(key)
        check(value !== Missing) { "No binding for $key" }
        @Suppress("UNCHECKED_CAST")
        return checkNotNull(value as T?) { "Null value bound for $key" }
    }

    fun <T> get(clazz: Class<T>): T = require(keyOf(clazz, null))

    fun <T> get(clazz: Class<T>, name: String): T = require(keyOf(clazz, name))

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrNull(clazz: Class<T>): T? = resolve(keyOf(clazz, null)) as T?

    inline fun <reified T> get(): T {
        val key = keyOf(kotlin.reflect.typeOf<T>().classifier, null)
        return (resolve(key) as T?) ?: throw IllegalStateException("No value bound for $key")
    }
}
