/*
 * Puts the RxJava main-thread, IO and computation schedulers behind one injectable class, so they
 * can be swapped.
 */
package com.raltetia.roktsdk.internal.requestutils

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerProvider {
    fun ui() = AndroidSchedulers.mainThread()
    fun io(): Scheduler = Schedulers.io()
    fun computation(): Scheduler = Schedulers.computation()
}
