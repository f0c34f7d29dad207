package com.raltetia.core.model.event

/** The SDK's own events; the constant name is the wire value. */
enum class EventTypeModel { SignalInitialize, SignalLoadStart, SignalLoadComplete, SignalDismissal, CaptureAttributes }
