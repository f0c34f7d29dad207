/*
 * Loads an image from a URL into an ImageView off the main thread, fading it in on success and
 * hiding the view on any failure. getImageStream reads and decodes the bytes on the io scheduler,
 * and loadImageUrl observes the result on the main thread. Each load's Disposable sits in the
 * container for the host's lifecycle until it terminates. One shared observer on that lifecycle
 * disposes whatever is still pending on destroy, so no late result touches a destroyed view.
 * Failures reach the caller's errorHandler as VIEW errors.
 */
package com.raltetia.roktsdk.internal.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.util.Constants.DiagnosticsErrorType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URL

/**
 * Pending image loads, one container per host lifecycle: a host's destroy disposes only its own
 * loads, and a load that has finished leaves its container.
 */
private val subscriptions = mutableMapOf<Lifecycle, CompositeDisposable>()

/**
 * Registered on every host lifecycle. On destroy it takes that lifecycle's container out of the
 * map and clears it, which disposes every pending load for that host.
 */
private val lifeCycleObserver = object : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        subscriptions.remove(owner.lifecycle)?.clear()
    }
}

internal fun ImageView.loadImageUrl(
    url: String?,
    errorHandler: (DiagnosticsErrorType, Exception) -> Unit
) {
    val logger = RoktLegacy.appComponent?.get(Logger::class.java)
    // A host that is already destroyed gets no load at all. If the context yields no lifecycle,
    // the load still runs but is tied to no destroy event.
    if (context.getLifecycle()?.currentState == Lifecycle.State.DESTROYED) {
        logger?.logInternal("ImageDownloader", "View destroyed")
        return
    }
    logger?.logInternal("ImageDownloader", "Fetching image $url")

    // A null, empty or malformed url makes URL() throw and hides the view. The error is reported
    // only for a non-empty url, so null or "" fails silently.
    val imageURL = try {
        URL(url)
    } catch (ex: Exception) {
        visibility = View.GONE
        if (!url.isNullOrEmpty()) {
            errorHandler.invoke(
                DiagnosticsErrorType.VIEW,
                Exception("IMAGE $url", ex)
            )
        }
        return
    }
    // Without a lifecycle, a throwaway container keeps the add and delete calls below valid, but
    // nothing ever disposes it.
    val loads = context.getLifecycle()
        ?.let { subscriptions.getOrPut(it) { CompositeDisposable() } } ?: CompositeDisposable()
    // lateinit lets the terminate callback refer to the Disposable that subscribe returns, so a
    // finished load removes itself from the container.
    lateinit var load: Disposable
    load = getImageStream(imageURL)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { loads.delete(load) }
            .subscribe(
                {
                    // The bitmap starts fully transparent and animates to opaque over the
                    // platform's short animation time.
                    alpha = 0f
                    visibility = View.VISIBLE
                    setImageBitmap(it)
                    animate().alpha(1f)
                        .setDuration(
                            resources.getInteger(
                                android.R.integer.config_shortAnimTime
                            ).toLong()
                        )
                        .start()
                },
                {
                    logger?.logInternal("ImageDownloader", it.toString())
                    errorHandler.invoke(DiagnosticsErrorType.VIEW, Exception("IMAGE $url", it))
                    // On failure the view is hidden, so no empty space is left where the image
                    // would be.
                    visibility = View.GONE
                }
            )
    loads.add(load)
    // Removing before adding keeps the shared observer registered at most once per lifecycle,
    // however many images a host loads.
    context.getLifecycle()?.let {
        it.removeObserver(lifeCycleObserver)
        it.addObserver(lifeCycleObserver)
    }
}

/**
 * Reads the whole response into memory, rejects it if it exceeds MAX_IMAGE_SIZE_BYTES and decodes
 * the bytes into a Bitmap. `use` closes the stream on both success and failure. Any exception,
 * including the size check, becomes onError. Nothing is emitted once the subscriber has disposed.
 */
@VisibleForTesting
fun getImageStream(url: URL): Single<Bitmap> {
    return Single.create<Bitmap> { emitter ->
        try {
            url.openStream().use {
                // An image of over 2 * 1024 * 1024 = 2,097,152 bytes is rejected before decoding.
                val bytes = it.readBytes()
                if (bytes.size > Constants.MAX_IMAGE_SIZE_BYTES) throw IllegalStateException(
                    "Image size exceeded ${bytes.size}"
                )
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (!emitter.isDisposed) {
                    emitter.onSuccess(bitmap)
                }
            }
        } catch (ex: Exception) {
            if (!emitter.isDisposed) {
                emitter.onError(ex)
            }
        }
    }.subscribeOn(Schedulers.io())
}
