/*
 * Completion handler taking an optional error: records the init end time, then reports one success
 * flag to matching event listeners and to the callback.
 */
package com.raltetia.roktsdk

internal class RoktInternalImplementationInit4(
    private val implementation: RoktInternalImplementation,
    private val callback: Rokt.RoktInitCallback?
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        implementation.timingsRepository.setInitEndTime()
        // Reports false when the SDK is not initialised, even if no error was passed.
        val initializationSuccessful = implementation.isSdkInitialised() && throwable == null
        implementation.eventListeners.filterKeys {
            it.startsWith(DEFAULT_ROKT_INIT_EVENT)
        }.forEach { (_, value) ->
            value.onEvent(RoktEvent.InitComplete(initializationSuccessful))
        }

        callback?.onInitComplete(initializationSuccessful)
    }
}
