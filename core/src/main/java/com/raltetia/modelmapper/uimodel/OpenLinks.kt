package com.raltetia.modelmapper.uimodel

/** How a link in a layout opens: in an in-app browser, outside the app, or by the partner app. */
enum class OpenLinks { Internally, Externally, Passthrough }
