/*
 * Defines the string keys, as module-internal compile-time constants, whose dot-separated paths
 * name styling and behavior properties of a mobile placement, its offers and their creatives.
 * Every value begins with "MobileSdk." followed by one of Placement, Offer or Creative, then the
 * element, an optional state such as Default, Pressed, Seen or Unseen, the property, and, for
 * colors, a Light or Dark suffix. Nothing here runs; the only contract is the exact text of each
 * string. Because const val values are inlined where they are used, an edited string takes effect
 * at every reference once those files are recompiled.
 */
package com.raltetia.roktsdk.internal.transformer

/**
 * The Kotlin name is usually "Mobile" followed by the path segments joined without dots, with
 * "Sdk" dropped. For example, MobilePlacementTitleFontSize holds
 * "MobileSdk.Placement.Title.Font.Size". A few constants depart from this, as noted below, so the
 * string rather than the identifier is what decides the key.
 */
internal const val MobilePlacementTitleContent = "MobileSdk.Placement.Title.Content"
/**
 * Text elements throughout the file share one set of keys: Font.Family, Font.Size,
 * Font.Color.Light and Font.Color.Dark, usually joined by LineSpacing and Alignment. This set
 * recurs for the end message, footer policies, page indicator, offer copy, creative body,
 * disclaimer, confirmation message and creative title, so a new text element can copy the same
 * segment names.
 */
internal const val MobilePlacementTitleFontFamily = "MobileSdk.Placement.Title.Font.Family"
internal const val MobilePlacementTitleFontSize = "MobileSdk.Placement.Title.Font.Size"
/**
 * Every color key in this file comes as a pair ending in ".Light" and ".Dark". Adding one half
 * without the other leaves the pair incomplete, and the two strings differ only in that last
 * segment.
 */
internal const val MobilePlacementTitleFontColorLight =
    "MobileSdk.Placement.Title.Font.Color.Light"
internal const val MobilePlacementTitleFontColorDark =
    "MobileSdk.Placement.Title.Font.Color.Dark"
/**
 * This title background pair is separate from the placement-level MobilePlacementBackgroundColor
 * pair further down. Only the extra "Title" segment tells them apart.
 */
internal const val MobilePlacementTitleBackgroundColorLight =
    "MobileSdk.Placement.Title.BackgroundColor.Light"
internal const val MobilePlacementTitleBackgroundColorDark =
    "MobileSdk.Placement.Title.BackgroundColor.Dark"
/**
 * "CloseButtonCircle" is a segment of its own, not a child of "CloseButton". A prefix of
 * "MobileSdk.Placement.Title.CloseButton." therefore does not cover the circle color keys,
 * although the same prefix without the trailing dot does.
 */
internal const val MobilePlacementTitleCloseButtonColorLight =
    "MobileSdk.Placement.Title.CloseButton.Color.Light"
internal const val MobilePlacementTitleCloseButtonColorDark =
    "MobileSdk.Placement.Title.CloseButton.Color.Dark"
internal const val MobilePlacementTitleCloseButtonCircleColorLight =
    "MobileSdk.Placement.Title.CloseButtonCircle.Color.Light"
internal const val MobilePlacementTitleCloseButtonCircleColorDark =
    "MobileSdk.Placement.Title.CloseButtonCircle.Color.Dark"
/**
 * Here "Show" is a middle segment followed by "OnRight". Most other Show keys in this file end in
 * ".Show" or in ".Show.Position1" and ".Show.Position2+".
 */
internal const val MobilePlacementTitleCloseButtonShowOnRight =
    "MobileSdk.Placement.Title.CloseButton.Show.OnRight"
/**
 * ThinVariant is a direct child of CloseButton, beside Color and Show. It is not nested under a
 * state such as Default.
 */
internal const val MobilePlacementTitleCloseButtonThinVariant =
    "MobileSdk.Placement.Title.CloseButton.ThinVariant"
/**
 * The placement title uses the shared text key set with Content in place of Font.Family ordering.
 * It also adds WordWrap, Position and Margin, which no other text group in this file has.
 */
internal const val MobilePlacementTitleLineSpacing = "MobileSdk.Placement.Title.LineSpacing"
internal const val MobilePlacementTitleAlignment = "MobileSdk.Placement.Title.Alignment"
internal const val MobilePlacementTitleWordWrap = "MobileSdk.Placement.Title.WordWrap"
internal const val MobilePlacementTitlePosition = "MobileSdk.Placement.Title.Position"
internal const val MobilePlacementTitleMargin = "MobileSdk.Placement.Title.Margin"
/**
 * This is the only key with an "Action" segment. It sits directly under Placement rather than
 * under any visual element.
 */
internal const val MobilePlacementActionInDefaultMobileBrowser =
    "MobileSdk.Placement.Action.Default.Mobile.Browser"
/**
 * LoadingIndicator has ForegroundColor and BackgroundColor pairs and no other keys in this file.
 */
internal const val MobilePlacementLoadingIndicatorForegroundColorLight =
    "MobileSdk.Placement.LoadingIndicator.ForegroundColor.Light"
internal const val MobilePlacementLoadingIndicatorForegroundColorDark =
    "MobileSdk.Placement.LoadingIndicator.ForegroundColor.Dark"
internal const val MobilePlacementLoadingIndicatorBackgroundColorLight =
    "MobileSdk.Placement.LoadingIndicator.BackgroundColor.Light"
internal const val MobilePlacementLoadingIndicatorBackgroundColorDark =
    "MobileSdk.Placement.LoadingIndicator.BackgroundColor.Dark"
/**
 * The unit appears only in the key text. The constant carries no value, so whatever is stored
 * under this key is interpreted elsewhere.
 */
internal const val MobilePlacementLaunchDelayMilliseconds =
    "MobileSdk.Placement.LaunchDelayMilliseconds"
/**
 * EndOfJourneyBehavior sits directly under Placement, separate from the EndMessage group that
 * follows.
 */
internal const val MobilePlacementEndOfJourneyBehavior =
    "MobileSdk.Placement.EndOfJourneyBehavior"
/**
 * EndMessage has a Title and a Body branch, each with the same seven keys: Content, Font.Family,
 * Font.Size, the Font.Color pair, LineSpacing and Alignment. The two branches differ only in the
 * Title or Body segment.
 */
internal const val MobilePlacementEndMessageTitleContent =
    "MobileSdk.Placement.EndMessage.Title.Content"
internal const val MobilePlacementEndMessageTitleFontFamily =
    "MobileSdk.Placement.EndMessage.Title.Font.Family"
internal const val MobilePlacementEndMessageTitleFontSize =
    "MobileSdk.Placement.EndMessage.Title.Font.Size"
internal const val MobilePlacementEndMessageTitleFontColorLight =
    "MobileSdk.Placement.EndMessage.Title.Font.Color.Light"
internal const val MobilePlacementEndMessageTitleFontColorDark =
    "MobileSdk.Placement.EndMessage.Title.Font.Color.Dark"
internal const val MobilePlacementEndMessageTitleLineSpacing =
    "MobileSdk.Placement.EndMessage.Title.LineSpacing"
internal const val MobilePlacementEndMessageTitleAlignment =
    "MobileSdk.Placement.EndMessage.Title.Alignment"
/**
 * The Body keys mirror the Title keys above. Only the segment after "EndMessage" changes.
 */
internal const val MobilePlacementEndMessageBodyContent =
    "MobileSdk.Placement.EndMessage.Body.Content"
internal const val MobilePlacementEndMessageBodyFontFamily =
    "MobileSdk.Placement.EndMessage.Body.Font.Family"
internal const val MobilePlacementEndMessageBodyFontSize =
    "MobileSdk.Placement.EndMessage.Body.Font.Size"
internal const val MobilePlacementEndMessageBodyFontColorLight =
    "MobileSdk.Placement.EndMessage.Body.Font.Color.Light"
internal const val MobilePlacementEndMessageBodyFontColorDark =
    "MobileSdk.Placement.EndMessage.Body.Font.Color.Dark"
internal const val MobilePlacementEndMessageBodyLineSpacing =
    "MobileSdk.Placement.EndMessage.Body.LineSpacing"
internal const val MobilePlacementEndMessageBodyAlignment =
    "MobileSdk.Placement.EndMessage.Body.Alignment"
/**
 * The footer's own keys are a BackgroundColor pair and an Alignment. Its privacy-policy and
 * divider children follow.
 */
internal const val MobilePlacementFooterBackgroundColorLight =
    "MobileSdk.Placement.Footer.BackgroundColor.Light"
internal const val MobilePlacementFooterBackgroundColorDark =
    "MobileSdk.Placement.Footer.BackgroundColor.Dark"
internal const val MobilePlacementFooterAlignment = "MobileSdk.Placement.Footer.Alignment"
/**
 * Two privacy-policy groups follow, this one and a PartnerPrivacyPolicy group. Each has eleven
 * keys: Content, Title, Link, Font.Family, Font.Size, the Font.Color pair, the BackgroundColor
 * pair, LineSpacing and Alignment. Apart from the text-style set, each adds Title and Link beside
 * Content.
 */
internal const val MobilePlacementFooterRoktPrivacyPolicyContent =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Content"
internal const val MobilePlacementFooterRoktPrivacyPolicyTitle =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Title"
internal const val MobilePlacementFooterRoktPrivacyPolicyLink =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Link"
internal const val MobilePlacementFooterRoktPrivacyPolicyFontFamily =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Font.Family"
internal const val MobilePlacementFooterRoktPrivacyPolicyFontSize =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Font.Size"
internal const val MobilePlacementFooterRoktPrivacyPolicyFontColorLight =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Font.Color.Light"
internal const val MobilePlacementFooterRoktPrivacyPolicyFontColorDark =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Font.Color.Dark"
internal const val MobilePlacementFooterRoktPrivacyPolicyBackgroundColorLight =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.BackgroundColor.Light"
internal const val MobilePlacementFooterRoktPrivacyPolicyBackgroundColorDark =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.BackgroundColor.Dark"
internal const val MobilePlacementFooterRoktPrivacyPolicyLineSpacing =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.LineSpacing"
internal const val MobilePlacementFooterRoktPrivacyPolicyAlignment =
    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Alignment"
/**
 * This group has the same eleven key endings as the group above. Only the segment after "Footer."
 * differs.
 */
internal const val MobilePlacementFooterPartnerPrivacyPolicyContent =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Content"
internal const val MobilePlacementFooterPartnerPrivacyPolicyTitle =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Title"
internal const val MobilePlacementFooterPartnerPrivacyPolicyLink =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Link"
internal const val MobilePlacementFooterPartnerPrivacyPolicyFontFamily =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Font.Family"
internal const val MobilePlacementFooterPartnerPrivacyPolicyFontSize =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Font.Size"
internal const val MobilePlacementFooterPartnerPrivacyPolicyFontColorLight =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Font.Color.Light"
internal const val MobilePlacementFooterPartnerPrivacyPolicyFontColorDark =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Font.Color.Dark"
internal const val MobilePlacementFooterPartnerPrivacyPolicyBackgroundColorLight =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.BackgroundColor.Light"
internal const val MobilePlacementFooterPartnerPrivacyPolicyBackgroundColorDark =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.BackgroundColor.Dark"
internal const val MobilePlacementFooterPartnerPrivacyPolicyLineSpacing =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.LineSpacing"
internal const val MobilePlacementFooterPartnerPrivacyPolicyAlignment =
    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Alignment"
/**
 * Footer.Divider has five keys: a BackgroundColor pair, Show, Height and Margin.
 * NavigateButton.Divider and Title.Divider use the same five endings, listed in a different order.
 */
internal const val MobilePlacementFooterDividerBackgroundColorLight =
    "MobileSdk.Placement.Footer.Divider.BackgroundColor.Light"
internal const val MobilePlacementFooterDividerBackgroundColorDark =
    "MobileSdk.Placement.Footer.Divider.BackgroundColor.Dark"
internal const val MobilePlacementFooterDividerShow =
    "MobileSdk.Placement.Footer.Divider.Show"
internal const val MobilePlacementFooterDividerHeight =
    "MobileSdk.Placement.Footer.Divider.Height"
internal const val MobilePlacementFooterDividerMargin =
    "MobileSdk.Placement.Footer.Divider.Margin"
/**
 * These are placement-level keys with no element segment. They sit beside the Lightbox pair, which
 * has its own "Lightbox" segment.
 */
internal const val MobilePlacementBackgroundColorLight = "MobileSdk.Placement.BackgroundColor.Light"
internal const val MobilePlacementBackgroundColorDark = "MobileSdk.Placement.BackgroundColor.Dark"
internal const val MobilePlacementLightboxBackgroundColorLight =
    "MobileSdk.Placement.Lightbox.BackgroundColor.Light"
internal const val MobilePlacementLightboxBackgroundColorDark =
    "MobileSdk.Placement.Lightbox.BackgroundColor.Dark"
/**
 * The first four PageIndicator keys, Type, Location, StartNumberCounter and StartingPosition, are
 * direct children with no state segment.
 */
internal const val MobilePlacementPageIndicatorType = "MobileSdk.Placement.PageIndicator.Type"
internal const val MobilePlacementPageIndicatorLocation =
    "MobileSdk.Placement.PageIndicator.Location"
internal const val MobilePlacementPageIndicatorStartNumberCounter =
    "MobileSdk.Placement.PageIndicator.StartNumberCounter"
internal const val MobilePlacementPageIndicatorStartingPosition =
    "MobileSdk.Placement.PageIndicator.StartingPosition"
/**
 * Seen and Unseen are parallel states. Each has a plain Color pair plus Font.Family, Font.Size and
 * a Font.Color pair, so Seen.Color and Seen.Font.Color are distinct keys.
 */
internal const val MobilePlacementPageIndicatorSeenColorLight =
    "MobileSdk.Placement.PageIndicator.Seen.Color.Light"
internal const val MobilePlacementPageIndicatorSeenColorDark =
    "MobileSdk.Placement.PageIndicator.Seen.Color.Dark"
internal const val MobilePlacementPageIndicatorUnseenColorLight =
    "MobileSdk.Placement.PageIndicator.Unseen.Color.Light"
internal const val MobilePlacementPageIndicatorUnseenColorDark =
    "MobileSdk.Placement.PageIndicator.Unseen.Color.Dark"
internal const val MobilePlacementPageIndicatorSeenFontFamily =
    "MobileSdk.Placement.PageIndicator.Seen.Font.Family"
internal const val MobilePlacementPageIndicatorSeenFontSize =
    "MobileSdk.Placement.PageIndicator.Seen.Font.Size"
internal const val MobilePlacementPageIndicatorSeenFontColorLight =
    "MobileSdk.Placement.PageIndicator.Seen.Font.Color.Light"
internal const val MobilePlacementPageIndicatorSeenFontColorDark =
    "MobileSdk.Placement.PageIndicator.Seen.Font.Color.Dark"
internal const val MobilePlacementPageIndicatorUnseenFontFamily =
    "MobileSdk.Placement.PageIndicator.Unseen.Font.Family"
internal const val MobilePlacementPageIndicatorUnseenFontSize =
    "MobileSdk.Placement.PageIndicator.Unseen.Font.Size"
internal const val MobilePlacementPageIndicatorUnseenFontColorLight =
    "MobileSdk.Placement.PageIndicator.Unseen.Font.Color.Light"
internal const val MobilePlacementPageIndicatorUnseenFontColorDark =
    "MobileSdk.Placement.PageIndicator.Unseen.Font.Color.Dark"
/**
 * Padding and Margin sit directly under PageIndicator, and Diameter follows. Width and Height
 * below sit one level deeper under "Dashes".
 */
internal const val MobilePlacementPageIndicatorPadding = "MobileSdk.Placement.PageIndicator.Padding"
internal const val MobilePlacementPageIndicatorMargin = "MobileSdk.Placement.PageIndicator.Margin"
internal const val MobilePlacementPageIndicatorDiameter =
    "MobileSdk.Placement.PageIndicator.Diameter"
/**
 * The identifiers omit the "Dashes" segment that the strings contain. So
 * MobilePlacementPageIndicatorWidth holds "MobileSdk.Placement.PageIndicator.Dashes.Width".
 */
internal const val MobilePlacementPageIndicatorWidth = "MobileSdk.Placement.PageIndicator.Dashes.Width"
internal const val MobilePlacementPageIndicatorHeight = "MobileSdk.Placement.PageIndicator.Dashes.Height"
/**
 * PageIndicator.Text carries Content and the shared text-style keys. It is a separate branch from
 * the Seen and Unseen font keys above.
 */
internal const val MobilePlacementPageIndicatorTextContent =
    "MobileSdk.Placement.PageIndicator.Text.Content"
internal const val MobilePlacementPageIndicatorTextFontFamily =
    "MobileSdk.Placement.PageIndicator.Text.Font.Family"
internal const val MobilePlacementPageIndicatorTextFontSize =
    "MobileSdk.Placement.PageIndicator.Text.Font.Size"
internal const val MobilePlacementPageIndicatorTextFontColorLight =
    "MobileSdk.Placement.PageIndicator.Text.Font.Color.Light"
internal const val MobilePlacementPageIndicatorTextFontColorDark =
    "MobileSdk.Placement.PageIndicator.Text.Font.Color.Dark"
internal const val MobilePlacementPageIndicatorTextLineSpacing =
    "MobileSdk.Placement.PageIndicator.Text.LineSpacing"
internal const val MobilePlacementPageIndicatorTextAlignment =
    "MobileSdk.Placement.PageIndicator.Text.Alignment"
/**
 * CountPos1 is a direct child of PageIndicator, and its string uses the same spelling as its
 * identifier.
 */
internal const val MobilePlacementPageIndicatorCountPos1 = "MobileSdk.Placement.PageIndicator.CountPos1"
/**
 * BeforeOffer has a Margin, a Show key split by position, and a Copy branch with a single Content
 * key plus the shared text-style keys.
 */
internal const val MobilePlacementBeforeOfferMargin = "MobileSdk.Placement.BeforeOffer.Margin"
internal const val MobilePlacementBeforeOfferShowPosition1 =
    "MobileSdk.Placement.BeforeOffer.Show.Position1"
/**
 * The "+" is a literal character in the string. It is carried into the identifier only as "Plus",
 * so "Position2Plus" and "Position2+" name the same key.
 */
internal const val MobilePlacementBeforeOfferShowPosition2Plus =
    "MobileSdk.Placement.BeforeOffer.Show.Position2+"
internal const val MobilePlacementBeforeOfferCopyContent = "MobileSdk.Placement.BeforeOffer.Copy.Content"
internal const val MobilePlacementBeforeOfferCopyFontFamily =
    "MobileSdk.Placement.BeforeOffer.Copy.Font.Family"
internal const val MobilePlacementBeforeOfferCopyFontSize =
    "MobileSdk.Placement.BeforeOffer.Copy.Font.Size"
internal const val MobilePlacementBeforeOfferCopyFontColorLight =
    "MobileSdk.Placement.BeforeOffer.Copy.Font.Color.Light"
internal const val MobilePlacementBeforeOfferCopyFontColorDark =
    "MobileSdk.Placement.BeforeOffer.Copy.Font.Color.Dark"
internal const val MobilePlacementBeforeOfferCopyLineSpacing = "MobileSdk.Placement.BeforeOffer.Copy.LineSpacing"
internal const val MobilePlacementBeforeOfferCopyAlignment = "MobileSdk.Placement.BeforeOffer.Copy.Alignment"
/**
 * AfterOffer splits Show by position, as BeforeOffer does. It also splits Copy Content into
 * Position1 and Position2+ keys, while the font and layout keys below are shared by both
 * positions.
 */
internal const val MobilePlacementAfterOfferShowPosition1 = "MobileSdk.Placement.AfterOffer.Show.Position1"
internal const val MobilePlacementAfterOfferShowPosition2Plus =
    "MobileSdk.Placement.AfterOffer.Show.Position2+"
internal const val MobilePlacementAfterOfferCopyPosition1Content =
    "MobileSdk.Placement.AfterOffer.Copy.Position1.Content"
internal const val MobilePlacementAfterOfferCopyPosition2PlusContent =
    "MobileSdk.Placement.AfterOffer.Copy.Position2+.Content"
internal const val MobilePlacementAfterOfferCopyFontFamily =
    "MobileSdk.Placement.AfterOffer.Copy.Font.Family"
internal const val MobilePlacementAfterOfferCopyFontSize = "MobileSdk.Placement.AfterOffer.Copy.Font.Size"
internal const val MobilePlacementAfterOfferCopyFontColorLight =
    "MobileSdk.Placement.AfterOffer.Copy.Font.Color.Light"
internal const val MobilePlacementAfterOfferCopyFontColorDark =
    "MobileSdk.Placement.AfterOffer.Copy.Font.Color.Dark"
internal const val MobilePlacementAfterOfferCopyLineSpacing = "MobileSdk.Placement.AfterOffer.Copy.LineSpacing"
internal const val MobilePlacementAfterOfferCopyAlignment = "MobileSdk.Placement.AfterOffer.Copy.Alignment"
/**
 * AfterOffer.Padding is the only non-copy layout key of AfterOffer. There is no AfterOffer.Margin
 * to match BeforeOffer.Margin.
 */
internal const val MobilePlacementAfterOfferPadding = "MobileSdk.Placement.AfterOffer.Padding"
/**
 * These placement-level box keys are Padding, Margin, CornerRadius, BorderThickness and a
 * BorderColor pair. The WithoutFooter group near the end repeats them, except Margin, together
 * with a BackgroundColor pair.
 */
internal const val MobilePlacementPadding = "MobileSdk.Placement.Padding"
internal const val MobilePlacementMargin = "MobileSdk.Placement.Margin"
internal const val MobilePlacementCornerRadius = "MobileSdk.Placement.CornerRadius"
internal const val MobilePlacementBorderThickness = "MobileSdk.Placement.BorderThickness"
internal const val MobilePlacementBorderColorLight = "MobileSdk.Placement.BorderColor.Light"
internal const val MobilePlacementBorderColorDark = "MobileSdk.Placement.BorderColor.Dark"

/**
 * The Offer branch has only these three keys in this file: a BackgroundColor pair and Padding.
 */
internal const val MobileOfferBackgroundColorLight = "MobileSdk.Offer.BackgroundColor.Light"
internal const val MobileOfferBackgroundColorDark = "MobileSdk.Offer.BackgroundColor.Dark"
internal const val MobileOfferPadding = "MobileSdk.Offer.Padding"

/**
 * These are the creative's base text-style keys with no element segment. They are distinct from
 * the Creative.Title keys further down, which carry an extra "Title" segment.
 */
internal const val MobileCreativeFontFamily = "MobileSdk.Creative.Font.Family"
internal const val MobileCreativeFontSize = "MobileSdk.Creative.Font.Size"
internal const val MobileCreativeFontColorLight = "MobileSdk.Creative.Font.Color.Light"
internal const val MobileCreativeFontColorDark = "MobileSdk.Creative.Font.Color.Dark"
internal const val MobileCreativeLineSpacing = "MobileSdk.Creative.LineSpacing"
internal const val MobileCreativeAlignment = "MobileSdk.Creative.Alignment"
/**
 * ResponseOrder sits directly under Creative, beside the base text-style keys. It is not part of
 * either button group.
 */
internal const val MobileCreativeResponseOrder = "MobileSdk.Creative.ResponseOrder"
/**
 * PositiveButton has Default and Pressed states with the same ten keys each: Font.Family,
 * Font.Size, a Font.Color pair, a BackgroundColor pair, CornerRadius, BorderThickness and a
 * BorderColor pair. NegativeButton and NavigateButton repeat this twenty-key layout.
 */
internal const val MobileCreativePositiveButtonDefaultFontFamily =
    "MobileSdk.Creative.PositiveButton.Default.Font.Family"
internal const val MobileCreativePositiveButtonDefaultFontSize =
    "MobileSdk.Creative.PositiveButton.Default.Font.Size"
internal const val MobileCreativePositiveButtonDefaultFontColorLight =
    "MobileSdk.Creative.PositiveButton.Default.Font.Color.Light"
internal const val MobileCreativePositiveButtonDefaultFontColorDark =
    "MobileSdk.Creative.PositiveButton.Default.Font.Color.Dark"
internal const val MobileCreativePositiveButtonDefaultBackgroundColorLight =
    "MobileSdk.Creative.PositiveButton.Default.BackgroundColor.Light"
internal const val MobileCreativePositiveButtonDefaultBackgroundColorDark =
    "MobileSdk.Creative.PositiveButton.Default.BackgroundColor.Dark"
internal const val MobileCreativePositiveButtonDefaultCornerRadius =
    "MobileSdk.Creative.PositiveButton.Default.CornerRadius"
internal const val MobileCreativePositiveButtonDefaultBorderThickness =
    "MobileSdk.Creative.PositiveButton.Default.BorderThickness"
internal const val MobileCreativePositiveButtonDefaultBorderColorLight =
    "MobileSdk.Creative.PositiveButton.Default.BorderColor.Light"
internal const val MobileCreativePositiveButtonDefaultBorderColorDark =
    "MobileSdk.Creative.PositiveButton.Default.BorderColor.Dark"
/**
 * The Pressed keys match the Default keys one for one. Only the state segment changes, so a
 * property added to one state has no counterpart in the other unless both are added.
 */
internal const val MobileCreativePositiveButtonPressedFontFamily =
    "MobileSdk.Creative.PositiveButton.Pressed.Font.Family"
internal const val MobileCreativePositiveButtonPressedFontSize =
    "MobileSdk.Creative.PositiveButton.Pressed.Font.Size"
internal const val MobileCreativePositiveButtonPressedFontColorLight =
    "MobileSdk.Creative.PositiveButton.Pressed.Font.Color.Light"
internal const val MobileCreativePositiveButtonPressedFontColorDark =
    "MobileSdk.Creative.PositiveButton.Pressed.Font.Color.Dark"
internal const val MobileCreativePositiveButtonPressedBackgroundColorLight =
    "MobileSdk.Creative.PositiveButton.Pressed.BackgroundColor.Light"
internal const val MobileCreativePositiveButtonPressedBackgroundColorDark =
    "MobileSdk.Creative.PositiveButton.Pressed.BackgroundColor.Dark"
internal const val MobileCreativePositiveButtonPressedCornerRadius =
    "MobileSdk.Creative.PositiveButton.Pressed.CornerRadius"
internal const val MobileCreativePositiveButtonPressedBorderThickness =
    "MobileSdk.Creative.PositiveButton.Pressed.BorderThickness"
internal const val MobileCreativePositiveButtonPressedBorderColorLight =
    "MobileSdk.Creative.PositiveButton.Pressed.BorderColor.Light"
internal const val MobileCreativePositiveButtonPressedBorderColorDark =
    "MobileSdk.Creative.PositiveButton.Pressed.BorderColor.Dark"
/**
 * TextCaseOption, Shadow.Show and Animation.Show hang off the button itself, not a state. All
 * three button groups in this file have them.
 */
internal const val MobileCreativePositiveButtonTextCaseOption =
    "MobileSdk.Creative.PositiveButton.TextCaseOption"
internal const val MobileCreativePositiveButtonShadowShow =
    "MobileSdk.Creative.PositiveButton.Shadow.Show"
internal const val MobileCreativePositiveButtonAnimationShow =
    "MobileSdk.Creative.PositiveButton.Animation.Show"
/**
 * NegativeButton mirrors PositiveButton's Default, Pressed and shared keys. It then adds
 * CloseOnPress, which PositiveButton does not have here.
 */
internal const val MobileCreativeNegativeButtonDefaultFontFamily =
    "MobileSdk.Creative.NegativeButton.Default.Font.Family"
internal const val MobileCreativeNegativeButtonDefaultFontSize =
    "MobileSdk.Creative.NegativeButton.Default.Font.Size"
internal const val MobileCreativeNegativeButtonDefaultFontColorLight =
    "MobileSdk.Creative.NegativeButton.Default.Font.Color.Light"
internal const val MobileCreativeNegativeButtonDefaultFontColorDark =
    "MobileSdk.Creative.NegativeButton.Default.Font.Color.Dark"
internal const val MobileCreativeNegativeButtonDefaultBackgroundColorLight =
    "MobileSdk.Creative.NegativeButton.Default.BackgroundColor.Light"
internal const val MobileCreativeNegativeButtonDefaultBackgroundColorDark =
    "MobileSdk.Creative.NegativeButton.Default.BackgroundColor.Dark"
internal const val MobileCreativeNegativeButtonDefaultCornerRadius =
    "MobileSdk.Creative.NegativeButton.Default.CornerRadius"
internal const val MobileCreativeNegativeButtonDefaultBorderThickness =
    "MobileSdk.Creative.NegativeButton.Default.BorderThickness"
internal const val MobileCreativeNegativeButtonDefaultBorderColorLight =
    "MobileSdk.Creative.NegativeButton.Default.BorderColor.Light"
internal const val MobileCreativeNegativeButtonDefaultBorderColorDark =
    "MobileSdk.Creative.NegativeButton.Default.BorderColor.Dark"
internal const val MobileCreativeNegativeButtonPressedFontFamily =
    "MobileSdk.Creative.NegativeButton.Pressed.Font.Family"
internal const val MobileCreativeNegativeButtonPressedFontSize =
    "MobileSdk.Creative.NegativeButton.Pressed.Font.Size"
internal const val MobileCreativeNegativeButtonPressedFontColorLight =
    "MobileSdk.Creative.NegativeButton.Pressed.Font.Color.Light"
internal const val MobileCreativeNegativeButtonPressedFontColorDark =
    "MobileSdk.Creative.NegativeButton.Pressed.Font.Color.Dark"
internal const val MobileCreativeNegativeButtonPressedBackgroundColorLight =
    "MobileSdk.Creative.NegativeButton.Pressed.BackgroundColor.Light"
internal const val MobileCreativeNegativeButtonPressedBackgroundColorDark =
    "MobileSdk.Creative.NegativeButton.Pressed.BackgroundColor.Dark"
internal const val MobileCreativeNegativeButtonPressedCornerRadius =
    "MobileSdk.Creative.NegativeButton.Pressed.CornerRadius"
internal const val MobileCreativeNegativeButtonPressedBorderThickness =
    "MobileSdk.Creative.NegativeButton.Pressed.BorderThickness"
internal const val MobileCreativeNegativeButtonPressedBorderColorLight =
    "MobileSdk.Creative.NegativeButton.Pressed.BorderColor.Light"
internal const val MobileCreativeNegativeButtonPressedBorderColorDark =
    "MobileSdk.Creative.NegativeButton.Pressed.BorderColor.Dark"
internal const val MobileCreativeNegativeButtonTextCaseOption =
    "MobileSdk.Creative.NegativeButton.TextCaseOption"
internal const val MobileCreativeNegativeButtonShadowShow =
    "MobileSdk.Creative.NegativeButton.Shadow.Show"
internal const val MobileCreativeNegativeButtonAnimationShow =
    "MobileSdk.Creative.NegativeButton.Animation.Show"
/**
 * NavigateButton also has a CloseOnPress key. No PositiveButton counterpart is defined in this
 * file.
 */
internal const val MobileCreativeNegativeButtonCloseOnPress =
    "MobileSdk.Creative.NegativeButton.CloseOnPress"
/**
 * Disclaimer uses the shared text-style keys plus a BackgroundColor pair and a Margin.
 */
internal const val MobileCreativeDisclaimerFontFamily =
    "MobileSdk.Creative.Disclaimer.Font.Family"
internal const val MobileCreativeDisclaimerFontSize = "MobileSdk.Creative.Disclaimer.Font.Size"
internal const val MobileCreativeDisclaimerFontColorLight =
    "MobileSdk.Creative.Disclaimer.Font.Color.Light"
internal const val MobileCreativeDisclaimerFontColorDark =
    "MobileSdk.Creative.Disclaimer.Font.Color.Dark"
internal const val MobileCreativeDisclaimerLineSpacing =
    "MobileSdk.Creative.Disclaimer.LineSpacing"
internal const val MobileCreativeDisclaimerAlignment = "MobileSdk.Creative.Disclaimer.Alignment"
internal const val MobileCreativeDisclaimerBackgroundColorLight =
    "MobileSdk.Creative.Disclaimer.BackgroundColor.Light"
internal const val MobileCreativeDisclaimerBackgroundColorDark =
    "MobileSdk.Creative.Disclaimer.BackgroundColor.Dark"
internal const val MobileCreativeDisclaimerMargin = "MobileSdk.Creative.Disclaimer.Margin"
/**
 * ConfirmationMessage splits Show by position like the offer copy does. Its Padding and Margin
 * keys are declared further down, after the image keys, rather than with this group.
 */
internal const val MobileCreativeConfirmationMessageShowPosition1 =
    "MobileSdk.Creative.ConfirmationMessage.Show.Position1"
internal const val MobileCreativeConfirmationMessageShowPosition2Plus =
    "MobileSdk.Creative.ConfirmationMessage.Show.Position2+"
internal const val MobileCreativeConfirmationMessageFontFamily =
    "MobileSdk.Creative.ConfirmationMessage.Font.Family"
internal const val MobileCreativeConfirmationMessageFontSize =
    "MobileSdk.Creative.ConfirmationMessage.Font.Size"
internal const val MobileCreativeConfirmationMessageFontColorLight =
    "MobileSdk.Creative.ConfirmationMessage.Font.Color.Light"
internal const val MobileCreativeConfirmationMessageFontColorDark =
    "MobileSdk.Creative.ConfirmationMessage.Font.Color.Dark"
internal const val MobileCreativeConfirmationMessageLineSpacing =
    "MobileSdk.Creative.ConfirmationMessage.LineSpacing"
internal const val MobileCreativeConfirmationMessageAlignment =
    "MobileSdk.Creative.ConfirmationMessage.Alignment"
/**
 * Image visibility has three keys: two position-split Show keys and a separate Visibility key.
 * Their strings do not overlap beyond the "Image" prefix.
 */
internal const val MobileCreativeImageShowPosition1 = "MobileSdk.Creative.Image.Show.Position1"
internal const val MobileCreativeImageShowPosition2Plus = "MobileSdk.Creative.Image.Show.Position2+"
internal const val MobileCreativeImageVisibility = "MobileSdk.Creative.Image.Visibility"
/**
 * ButtonDisplay sits directly under Creative. NegativeButton.Show is declared here, apart from the
 * other NegativeButton keys, so listing that group by identifier order misses it, but searching by
 * string prefix finds it.
 */
internal const val MobileCreativeButtonDisplay = "MobileSdk.Creative.ButtonDisplay"
internal const val MobileCreativeNegativeButtonShow = "MobileSdk.Creative.NegativeButton.Show"
/**
 * These complete the ConfirmationMessage group whose Show and text keys appear earlier.
 */
internal const val MobileCreativeConfirmationMessagePadding =
    "MobileSdk.Creative.ConfirmationMessage.Padding"
internal const val MobileCreativeConfirmationMessageMargin =
    "MobileSdk.Creative.ConfirmationMessage.Margin"
/**
 * The string spells "Inline" with a lowercase "l", unlike the identifier. Any text that must equal
 * this key has to use the string's casing.
 */
internal const val MobileCreativeInLineCopyWithHeading = "MobileSdk.Creative.InlineCopyWithHeading"

/**
 * The BottomSheet keys Expandable, Dismissible and DefaultHeight all sit under Placement. No
 * creative-level bottom-sheet keys exist in this file.
 */
internal const val MobilePlacementBottomSheetExpandable =
    "MobileSdk.Placement.BottomSheet.Expandable"
internal const val MobilePlacementBottomSheetDismissible =
    "MobileSdk.Placement.BottomSheet.Dismissible"
internal const val MobilePlacementBottomSheetDefaultHeight =
    "MobileSdk.Placement.BottomSheet.DefaultHeight"
/**
 * Image sizing has both bound keys (MaxHeight, MaxWidth) and fixed keys (Height, Width), plus
 * ScaleType. These are separate keys, so both a bound and a fixed value can be present at once.
 */
internal const val MobileCreativeImageMaxHeight = "MobileSdk.Creative.Image.MaxHeight"
internal const val MobileCreativeImageHeight = "MobileSdk.Creative.Image.Height"
internal const val MobileCreativeImageMaxWidth = "MobileSdk.Creative.Image.MaxWidth"
internal const val MobileCreativeImageWidth = "MobileSdk.Creative.Image.Width"
internal const val MobileCreativeImageScaleType = "MobileSdk.Creative.Image.ScaleType"
/**
 * WithoutFooter repeats the placement box keys under an extra segment. It has Padding, a
 * BackgroundColor pair, CornerRadius, BorderThickness and a BorderColor pair, and no Margin.
 */
internal const val MobilePlacementWithoutFooterPadding =
    "MobileSdk.Placement.WithoutFooter.Padding"
internal const val MobilePlacementWithoutFooterBackgroundColorLight =
    "MobileSdk.Placement.WithoutFooter.BackgroundColor.Light"
internal const val MobilePlacementWithoutFooterBackgroundColorDark =
    "MobileSdk.Placement.WithoutFooter.BackgroundColor.Dark"
internal const val MobilePlacementWithoutFooterCornerRadius =
    "MobileSdk.Placement.WithoutFooter.CornerRadius"
internal const val MobilePlacementWithoutFooterBorderThickness =
    "MobileSdk.Placement.WithoutFooter.BorderThickness"
internal const val MobilePlacementWithoutFooterBorderColorLight =
    "MobileSdk.Placement.WithoutFooter.BorderColor.Light"
internal const val MobilePlacementWithoutFooterBorderColorDark =
    "MobileSdk.Placement.WithoutFooter.BorderColor.Dark"
/**
 * CanLoadNextOffer sits directly under Placement with no element segment.
 */
internal const val MobilePlacementCanLoadNextOffer = "MobileSdk.Placement.CanLoadNextOffer"
/**
 * Creative.Title has the shared text-style keys. It has no Content key, unlike the placement
 * title.
 */
internal const val MobileCreativeTitleFontFamily = "MobileSdk.Creative.Title.Font.Family"
internal const val MobileCreativeTitleFontSize = "MobileSdk.Creative.Title.Font.Size"
internal const val MobileCreativeTitleFontColorLight =
    "MobileSdk.Creative.Title.Font.Color.Light"
internal const val MobileCreativeTitleFontColorDark =
    "MobileSdk.Creative.Title.Font.Color.Dark"
internal const val MobileCreativeTitleLineSpacing = "MobileSdk.Creative.Title.LineSpacing"
internal const val MobileCreativeTitleAlignment = "MobileSdk.Creative.Title.Alignment"
/**
 * TitleWithImage has Arrangement, Alignment and a spacing key, and shares no keys with the Title
 * group above.
 */
internal const val MobileCreativeTitleWithImageArrangement =
    "MobileSdk.Creative.TitleWithImage.Arrangement"
internal const val MobileCreativeTitleWithImageAlignment =
    "MobileSdk.Creative.TitleWithImage.Alignment"
/**
 * The identifier ends in "Spacing", but the string ends in "MinSpacing".
 */
internal const val MobileCreativeTitleWithImageSpacing = "MobileSdk.Creative.TitleWithImage.MinSpacing"
/**
 * NavigateButton sits under Placement, not Creative. It carries the same Default and Pressed key
 * layout as the creative buttons.
 */
internal const val MobilePlacementNavigateButtonDefaultFontFamily =
    "MobileSdk.Placement.NavigateButton.Default.Font.Family"
internal const val MobilePlacementNavigateButtonDefaultFontSize =
    "MobileSdk.Placement.NavigateButton.Default.Font.Size"
internal const val MobilePlacementNavigateButtonDefaultFontColorLight =
    "MobileSdk.Placement.NavigateButton.Default.Font.Color.Light"
internal const val MobilePlacementNavigateButtonDefaultFontColorDark =
    "MobileSdk.Placement.NavigateButton.Default.Font.Color.Dark"
internal const val MobilePlacementNavigateButtonDefaultBackgroundColorLight =
    "MobileSdk.Placement.NavigateButton.Default.BackgroundColor.Light"
internal const val MobilePlacementNavigateButtonDefaultBackgroundColorDark =
    "MobileSdk.Placement.NavigateButton.Default.BackgroundColor.Dark"
internal const val MobilePlacementNavigateButtonDefaultCornerRadius =
    "MobileSdk.Placement.NavigateButton.Default.CornerRadius"
internal const val MobilePlacementNavigateButtonDefaultBorderThickness =
    "MobileSdk.Placement.NavigateButton.Default.BorderThickness"
internal const val MobilePlacementNavigateButtonDefaultBorderColorLight =
    "MobileSdk.Placement.NavigateButton.Default.BorderColor.Light"
internal const val MobilePlacementNavigateButtonDefaultBorderColorDark =
    "MobileSdk.Placement.NavigateButton.Default.BorderColor.Dark"
internal const val MobilePlacementNavigateButtonPressedFontFamily =
    "MobileSdk.Placement.NavigateButton.Pressed.Font.Family"
internal const val MobilePlacementNavigateButtonPressedFontSize =
    "MobileSdk.Placement.NavigateButton.Pressed.Font.Size"
internal const val MobilePlacementNavigateButtonPressedFontColorLight =
    "MobileSdk.Placement.NavigateButton.Pressed.Font.Color.Light"
internal const val MobilePlacementNavigateButtonPressedFontColorDark =
    "MobileSdk.Placement.NavigateButton.Pressed.Font.Color.Dark"
internal const val MobilePlacementNavigateButtonPressedBackgroundColorLight =
    "MobileSdk.Placement.NavigateButton.Pressed.BackgroundColor.Light"
internal const val MobilePlacementNavigateButtonPressedBackgroundColorDark =
    "MobileSdk.Placement.NavigateButton.Pressed.BackgroundColor.Dark"
internal const val MobilePlacementNavigateButtonPressedCornerRadius =
    "MobileSdk.Placement.NavigateButton.Pressed.CornerRadius"
internal const val MobilePlacementNavigateButtonPressedBorderThickness =
    "MobileSdk.Placement.NavigateButton.Pressed.BorderThickness"
internal const val MobilePlacementNavigateButtonPressedBorderColorLight =
    "MobileSdk.Placement.NavigateButton.Pressed.BorderColor.Light"
internal const val MobilePlacementNavigateButtonPressedBorderColorDark =
    "MobileSdk.Placement.NavigateButton.Pressed.BorderColor.Dark"
internal const val MobilePlacementNavigateButtonTextCaseOption =
    "MobileSdk.Placement.NavigateButton.TextCaseOption"
internal const val MobilePlacementNavigateButtonShadowShow =
    "MobileSdk.Placement.NavigateButton.Shadow.Show"
internal const val MobilePlacementNavigateButtonAnimationShow =
    "MobileSdk.Placement.NavigateButton.Animation.Show"
/**
 * After the shared button keys, NavigateButton adds CloseOnPress, Text.Content, Margin, Show and
 * MinHeight. None of the creative buttons has these in this file.
 */
internal const val MobilePlacementNavigateButtonCloseOnPress =
    "MobileSdk.Placement.NavigateButton.CloseOnPress"
internal const val MobilePlacementNavigateButtonTextContent =
    "MobileSdk.Placement.NavigateButton.Text.Content"
internal const val MobilePlacementNavigateButtonMargin = "MobileSdk.Placement.NavigateButton.Margin"
internal const val MobilePlacementNavigateButtonShow = "MobileSdk.Placement.NavigateButton.Show"
internal const val MobilePlacementNavigateButtonMinHeight =
    "MobileSdk.Placement.NavigateButton.MinHeight"
/**
 * NavigateButton.Divider uses the five divider endings shared with Footer.Divider and
 * Title.Divider.
 */
internal const val MobilePlacementNavigateButtonDividerShow =
    "MobileSdk.Placement.NavigateButton.Divider.Show"
internal const val MobilePlacementNavigateButtonDividerBackgroundColorLight =
    "MobileSdk.Placement.NavigateButton.Divider.BackgroundColor.Light"
internal const val MobilePlacementNavigateButtonDividerBackgroundColorDark =
    "MobileSdk.Placement.NavigateButton.Divider.BackgroundColor.Dark"
internal const val MobilePlacementNavigateButtonDividerMargin =
    "MobileSdk.Placement.NavigateButton.Divider.Margin"
internal const val MobilePlacementNavigateButtonDividerHeight =
    "MobileSdk.Placement.NavigateButton.Divider.Height"
/**
 * These Title.Divider keys belong to the placement title group declared at the top of the file. A
 * single element's keys are not always declared together here, so search by string prefix to find
 * all of them.
 */
internal const val MobilePlacementTitleDividerShow =
    "MobileSdk.Placement.Title.Divider.Show"
internal const val MobilePlacementTitleDividerHeight = "MobileSdk.Placement.Title.Divider.Height"
internal const val MobilePlacementTitleDividerMargin = "MobileSdk.Placement.Title.Divider.Margin"
internal const val MobilePlacementTitleDividerBackgroundColorLight =
    "MobileSdk.Placement.Title.Divider.BackgroundColor.Light"
internal const val MobilePlacementTitleDividerBackgroundColorDark =
    "MobileSdk.Placement.Title.Divider.BackgroundColor.Dark"
