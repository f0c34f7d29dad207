/*
 * Checks the DI container. A component resolves a type from its own modules before its
 * dependencies, a provider runs inside the component that declares it, and bind maps an interface
 * to its implementation. Absent or null bindings fail on get and return null on getOrNull. The
 * time-stamped view name helper is checked as well.
 */
package com.raltetia.core

import com.raltetia.core.di.Component
import com.raltetia.core.di.Module
import com.raltetia.core.utilities.getTimeStampedViewName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class DiTest {
    interface Greeter
    class Impl : Greeter
    class Holder(val timeout: Long)

    /**
     * Holder's provider reads "Timeout" from this module's component, so it gets 9000 even when
     * the lookup starts in LocalComponent.
     */
    private class Base : Module() {
        init {
            provideModuleScoped<Long>(name = "Timeout") { 9000L }
            provideModuleScoped { Holder(get("Timeout")) }
            bind<Greeter, Impl>()
            provideModuleScoped { Impl() }
        }
    }

    private class Local : Module() {
        init {
            provideModuleScoped<Long>(name = "Timeout") { 5L }
            // Provides a null String, so the test can check that a binding which is present but
            // null is treated like a missing one.
            provideModuleScoped<String?> { null }
        }
    }

    private class BaseComponent : Component(listOf(Base()))
    private class LocalComponent(base: BaseComponent) : Component(listOf(Local()), dependencies = listOf(base))

    @Test
    fun ownModulesShadowDependenciesAndProvidersResolveInTheirOwnComponent() {
        val base = BaseComponent()
        val local = LocalComponent(base)
        assertEquals(5L, local.get(Long::class.java, "Timeout"))
        // Holder was built by the base module, so it sees the base timeout.
        assertEquals(9000L, local.get<Holder>().timeout)
        /**
         * assertSame shows that the base component's module-scoped Holder is shared, not rebuilt
         * for each component.
         */
        assertSame(local.get<Holder>(), base.get(Holder::class.java))
        assertSame(base.get<Impl>(), local.get(Greeter::class.java))
    }

    @Test
    fun missingOrNullBindingsFailOnGetAndAreNullOnGetOrNull() {
        val local = LocalComponent(BaseComponent())
        assertNull(local.getOrNull(String::class.java))
        assertNull(local.getOrNull(Thread::class.java))
        assertTrue(runCatching { local.get(String::class.java) }.isFailure)
        assertTrue(runCatching { local.get(Thread::class.java) }.isFailure)
    }

    @Test
    fun timeStampedViewNameStartsWithTheNameAndDiffersPerCall() {
        val first = getTimeStampedViewName("checkout")
        assertTrue(first.startsWith("checkout") && first.length > "checkout".length)
        assertNotEquals(first, "checkout".getTimeStampedViewName())
    }
}
