/*
 * String constants name creative fields as dot-separated paths: copy, image source, confirmation
 * message, disclaimer, title, and the titles and links for the privacy policy and the terms and
 * conditions. Each is internal, so only this module sees it.
 */
package com.raltetia.roktsdk.internal.transformer

internal const val CreativeCopy = "creative.copy"
internal const val CreativeImageSrc = "creative.image.src"
internal const val CreativeConfirmationMessage = "creative.confirmation.message"
internal const val CreativeDisclaimer = "creative.disclaimer"
internal const val CreativePrivacyPolicyTitle = "creative.privacyPolicy.title"
internal const val CreativeTermsAndConditionsTitle = "creative.termsAndConditions.title"
internal const val CreativePrivacyPolicyLink = "creative.privacyPolicy.link"
internal const val CreativeTermsAndConditionsLink = "creative.termsAndConditions.link"
internal const val CreativeTitle = "creative.title"
