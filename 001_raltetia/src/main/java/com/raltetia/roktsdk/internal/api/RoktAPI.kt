/*
 * Retrofit interface for the SDK's HTTP calls: init, placement fetch, batched event and
 * diagnostics posts, and custom font download. Each call returns an RxJava Observable or
 * Completable. The nullable session id goes in a header, which Retrofit leaves out when it is
 * null.
 */
package com.raltetia.roktsdk.internal.api

import com.raltetia.roktsdk.internal.api.requests.DiagnosticsRequest
import com.raltetia.roktsdk.internal.api.requests.EventRequest
import com.raltetia.roktsdk.internal.api.requests.PlacementRequest
import com.raltetia.roktsdk.internal.api.responses.PlacementResponse
import com.raltetia.roktsdk.internal.api.responses.init.InitResponse

import io.reactivex.Completable
import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface RoktAPI {

    @GET("v1/init")
    fun init(): Observable<InitResponse>

    @POST("v1/placements")
    fun getPlacements(
        @Header("rokt-session-id") roktSessionId: String?,
        @Body placementRequest: PlacementRequest
    ): Observable<PlacementResponse>

    /**
     * All events are sent together in one request body as a JSON list.
     */
    @POST("v2/events")
    fun postEvents(
        @Header("rokt-session-id") roktSessionId: String?,
        @Body eventRequests: List<EventRequest>
    ): Completable

    @POST("v1/diagnostics")
    fun postDiagnostics(@Header("rokt-session-id") roktSessionId: String?, @Body diagnosticRequest: DiagnosticsRequest): Completable

    @GET
    fun getCustomFont(@Url customFontUrl: String): Observable<ResponseBody>

    companion object {
        // Base address that the relative paths above resolve against.
        fun getBaseUri() = "https://mobile-api.example"
    }
}
