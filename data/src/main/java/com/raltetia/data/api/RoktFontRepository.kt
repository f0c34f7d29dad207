/*
 * Fetches font files through the shared API client and returns their bodies unread, leaving the
 * caller to read and close them. The icon font is fetched conditionally, so an unchanged file
 * costs no download.
 */
package com.raltetia.data.api

import com.raltetia.core.model.init.IconItemModel
import com.raltetia.core.model.init.UpdateStatusModel
import com.raltetia.data.impl.ApiClient
import okhttp3.ResponseBody

/** Downloads font files: partner fonts, and the icon font when its ETag changed. */
class RoktFontRepository(private val api: ApiClient) {
    suspend fun getRoktIcons(iconUrl: String, cachedETag: String): IconItemModel {
        // Because If-None-Match is set, the server can answer 304, which the client passes through
        // as a response rather than throwing.
        val response = api.execute(api.request(iconUrl, headers = mapOf("If-None-Match" to cachedETag)))
        if (response.code() == ApiClient.HTTP_NOT_MODIFIED) {
            response.close()
            return IconItemModel(UpdateStatusModel.NotUpdated, null, null)
        }
        // The stream stays open for the caller. The ETag is null when the response has none.
        return IconItemModel(UpdateStatusModel.Updated, response.body()?.byteStream(), response.header("ETag"))
    }

    /**
     * A response without a body throws a NullPointerException here, and a non-2xx status throws an
     * IOException from the client.
     */
    suspend fun getCustomFont(fontUrl: String): ResponseBody = api.execute(api.request(fontUrl)).body()!!
}
