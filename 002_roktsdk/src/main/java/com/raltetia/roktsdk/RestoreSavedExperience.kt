/*
 * Passes the saved partner experience response straight to handleSavedExperience, suspending until
 * it completes.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.PartnerExperienceResponse

internal suspend fun RoktViewModel.restoreSavedExperience(partnerExperienceResponse: PartnerExperienceResponse) {
    handleSavedExperience(partnerExperienceResponse)
}
