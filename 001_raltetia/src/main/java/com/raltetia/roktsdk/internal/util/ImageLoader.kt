package com.raltetia.roktsdk.internal.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.util.Constants.DiagnosticsErrorType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.URL

/**
 * Shared by every image load in the process. clear() on destroy disposes pending loads but keeps
 * the container usable for later loads.
 */
private val subscriptions: CompositeDisposable = CompositeDisposable()

private val lifeCycleObserver = object : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        subscriptions.clear()
    }
}

internal fun ImageView.loadImageUrl(
    url: String?,
    errorHandler: (DiagnosticsErrorType, Exception) -> Unit
) {
    val logger = RoktLegacy.appComponent?.get(Logger::class.java)
    val context = context
    // A load on an already destroyed host is skipped, because its result would land on a dead
    // view.
    if (context.getLifecycle()?.currentState == Lifecycle.State.DESTROYED) {
        logger?.logInternal("ImageDownloader", "View destroyed")
        return
    }
    logger?.logInternal("ImageDownloader", "Fetching image $url")

    val imageURL = try {
        URL(url)
    } catch (ex: Exception) {
        this@loadImageUrl.visibility = View.GONE
        // A null or empty url hides the view without reporting an error. Only a non-empty
        // malformed url is reported.
        if (!url.isNullOrEmpty()) {
            errorHandler.invoke(
                DiagnosticsErrorType.VIEW,
                Exception("IMAGE $url", ex)
            )
        }
        return
    }
    subscriptions.add(
        getImageStream(imageURL)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Starts transparent and fades in over the platform's short animation time.
                    this@loadImageUrl.alpha = 0f
                    this@loadImageUrl.visibility = View.VISIBLE
                    this@loadImageUrl.setImageBitmap(it)
                    this@loadImageUrl.animate().alpha(1f)
                        .setDuration(
                            this@loadImageUrl.resources.getInteger(
                                android.R.integer.config_shortAnimTime
                            ).toLong()
                        )
                        .start()
                },
                {
                    logger?.logInternal("ImageDownloader", it.toString())
                    errorHandler.invoke(DiagnosticsErrorType.VIEW, Exception("IMAGE $url", it))
                    this@loadImageUrl.visibility = View.GONE
                }
            )
    )
    // Removing before adding keeps one registration of the shared observer, however many images
    // load on the same lifecycle.
    context.getLifecycle()?.let {
        it.removeObserver(lifeCycleObserver)
        it.addObserver(lifeCycleObserver)
    }
}

@VisibleForTesting
fun getImageStream(url: URL): Single<Bitmap> {
    return Single.create<Bitmap> { emitter ->
        try {
            url.openStream().use {
                // Anything over 2 * 1024 * 1024 = 2,097,152 bytes reported by available() is
                // rejected before decoding.
                if (it.available() > 2 * 1024 * 1024) throw java.lang.IllegalStateException(
                    "Image size exceeded ${it.available()}"
                )
                val bitmap = BitmapFactory.decodeStream(it)
                // Emitting to a disposed emitter is skipped, so a cancelled load delivers nothing.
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
