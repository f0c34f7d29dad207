package com.raltetia.roktsdk.internal.transformer

import android.view.View
import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.api.models.Action
import com.raltetia.roktsdk.internal.api.models.Creative
import com.raltetia.roktsdk.internal.api.models.ResponseOption
import com.raltetia.roktsdk.internal.viewdata.ButtonStyleViewData
import com.raltetia.roktsdk.internal.viewdata.ButtonViewData
import com.raltetia.roktsdk.internal.viewdata.LinkLaunchViewData
import com.raltetia.roktsdk.internal.viewdata.LinkViewData

class PlacementTransformer {

	// Builds the positive button from the creative's positive response option and the placement configurables.
	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	internal fun transformPositiveButton(creative: Creative): ButtonViewData.PositiveButton {
		// Takes the first option marked positive, so any later positive options are ignored; no
		// positive option at all throws.
		val positiveResponse = creative.responseOptions.find(ResponseOption::isPositive)
			?: throw IllegalStateException("Positive response not found")
		// This default text style is shared by the normal button style and the custom tab link, so
		// both show the same font and colours.
		val buttonTextViewData = createTextStyleViewData(
			fontFamilyKey = "MobileSdk.Creative.PositiveButton.Default.Font.Family",
			fontSizeKey = "MobileSdk.Creative.PositiveButton.Default.Font.Size",
			fontColorLightKey = "MobileSdk.Creative.PositiveButton.Default.Font.Color.Light",
			fontColorDarkKey = "MobileSdk.Creative.PositiveButton.Default.Font.Color.Dark",
			backgroundColorLightKey = "MobileSdk.Creative.PositiveButton.Default.BackgroundColor.Light",
			backgroundColorDarkKey = "MobileSdk.Creative.PositiveButton.Default.BackgroundColor.Dark",
			textAlignment = View.TEXT_ALIGNMENT_CENTER
		)
		// A null action also lands in the else branch here; it is rejected later when the button's
		// action is read.
		val positiveResponseViewData = if (positiveResponse.action == Action.Url) {
			// A null or empty url fails here, so a Url button never gets a link it cannot open.
			if (positiveResponse.url.isNullOrEmpty()) {
				throw IllegalStateException("Url missing in positive response")
			}
			// Both titles are blanked; the launch title keeps the styling from
			// transformTitleView() but shows no text.
			LinkViewData.CustomTabLinkViewData(
				title = "",
				buttonTextViewData = buttonTextViewData,
				linkLaunchViewData = LinkLaunchViewData(
					url = positiveResponse.url,
					titleViewData = transformTitleView().copy(title = ""),
					loadingIndicatorViewData = transformLoadingIndicator()
				)
			)
		} else {
			null
		}
		// Shadow and animation default to on and the browser flag to off when unset; corner radius
		// and border thickness have no fallback here.
		return ButtonViewData.PositiveButton(
			text = transformButtonText(
				text = positiveResponse.shortLabel,
				textCaseOptionKey = "MobileSdk.Creative.PositiveButton.TextCaseOption"
			),
			instanceId = positiveResponse.instanceGuid,
			token = positiveResponse.token,
			eventType = positiveResponse.signalType.toEventType(),
			isShadowEnabled = getNullableConfigurable<Boolean>("MobileSdk.Creative.PositiveButton.Shadow.Show")
				?: true,
			isAnimationEnabled = getNullableConfigurable<Boolean>("MobileSdk.Creative.PositiveButton.Animation.Show")
				?: true,
			action = positiveResponse.action ?: throw IllegalStateException(
				"Action missing in positive response"
			),
			normalStyle = ButtonStyleViewData(
				textViewData = buttonTextViewData,
				cornerRadius = getConfigurable<Float>("MobileSdk.Creative.PositiveButton.Default.CornerRadius"),
				borderThickness = getConfigurable<Float>("MobileSdk.Creative.PositiveButton.Default.BorderThickness"),
				borderColors = createColorMap(
					lightKey = "MobileSdk.Creative.PositiveButton.Default.BorderColor.Light",
					darkKey = "MobileSdk.Creative.PositiveButton.Default.BorderColor.Dark"
				)
			),
			pressedStyle = ButtonStyleViewData(
				textViewData = createTextStyleViewData(
					fontFamilyKey = "MobileSdk.Creative.PositiveButton.Pressed.Font.Family",
					fontSizeKey = "MobileSdk.Creative.PositiveButton.Pressed.Font.Size",
					fontColorLightKey = "MobileSdk.Creative.PositiveButton.Pressed.Font.Color.Light",
					fontColorDarkKey = "MobileSdk.Creative.PositiveButton.Pressed.Font.Color.Dark",
					backgroundColorLightKey = "MobileSdk.Creative.PositiveButton.Pressed.BackgroundColor.Light",
					backgroundColorDarkKey = "MobileSdk.Creative.PositiveButton.Pressed.BackgroundColor.Dark",
					textAlignment = View.TEXT_ALIGNMENT_CENTER
				),
				cornerRadius = getConfigurable<Float>("MobileSdk.Creative.PositiveButton.Pressed.CornerRadius"),
				borderThickness = getConfigurable<Float>("MobileSdk.Creative.PositiveButton.Pressed.BorderThickness"),
				borderColors = createColorMap(
					lightKey = "MobileSdk.Creative.PositiveButton.Pressed.BorderColor.Light",
					darkKey = "MobileSdk.Creative.PositiveButton.Pressed.BorderColor.Dark"
				)
			),
			iconViewData = null,
			linkViewData = positiveResponseViewData,
			isViewButton = getNullableConfigurable<Boolean>("MobileSdk.Placement.Action.Default.Mobile.Browser")
				?: false,
		)
	}
}
