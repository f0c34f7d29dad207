package com.raltetia.roktsdk

/**
 * Completion handler to handle the setting of initEndTime
 * and calling the init callback method with the result
 */
internal class InitCompletionHandler(
    private val roktInternalImplementation: RoktInternalImplementation,
    private val completionHandler: Rokt.RoktInitCallback?
) : (Throwable?) -> Unit {
    /**
     * Receives the completion throwable of the init work.
     */
    override fun invoke(throwable: Throwable?) {
        roktInternalImplementation.timingsRepository.setInitEndTime()
        // A run that ends without error still reports failure if the SDK did not initialise. Only
        // listeners keyed with the init-event prefix are notified.
        val sdkInitSuccess = roktInternalImplementation.isSdkInitialised() && (throwable == null)

        // Emit INIT_COMPLETE event with status
        roktInternalImplementation.eventListeners
            .filterKeys { it.startsWith(DEFAULT_ROKT_INIT_EVENT) }
            .values
            .forEach { it.onEvent(RoktEvent.InitComplete(sdkInitSuccess)) }

        completionHandler?.onInitComplete(sdkInitSuccess)
    }
}
