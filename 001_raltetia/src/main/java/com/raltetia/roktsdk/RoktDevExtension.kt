package com.raltetia.roktsdk

/**
 * An Environment setting allowing for adjustment of the base Url to different environments.
 */
public fun RoktLegacy.setEnvironment(environment: RoktLegacy.Environment) {
    roktImplementation.setEnvironment(environment)
}

/**
 * An Environment getter, returning the active environment setting.
 */
public fun RoktLegacy.getEnvironment(): RoktLegacy.Environment {
    // Reports Stage whenever the implementation holds no environment, so an unset value reads as
    // Stage.
    return roktImplementation.environment ?: RoktLegacy.Environment.Stage
}
