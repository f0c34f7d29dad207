/*
 * The fixed set of categories a diagnostic error can carry.
 */
package com.raltetia.core.model.diagnostic

enum class DiagnosticErrorTypeModel { EXECUTE, CACHE_HIT, NOT_INITIALIZED, VIEW, FONT, INIT }
