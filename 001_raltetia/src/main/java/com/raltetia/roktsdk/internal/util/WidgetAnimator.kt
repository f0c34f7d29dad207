/*
 * Shows one view at a time from an ordered list of weakly held views, animating each switch with
 * an androidx delayed transition on the given parent. Callers register views with addView first,
 * then move between them by index; currentIndex is the only shared state and every show method
 * rewrites it. Each switch begins the transition before changing visibility, so the framework
 * captures the old state and fades to the new one, and the optional onEnd runs when the transition
 * ends.
 */
package com.raltetia.roktsdk.internal.util

import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import java.lang.ref.WeakReference

internal class WidgetAnimator {
    /**
     * Weak references let views be collected; a cleared entry reads as null and is skipped when
     * showing or hiding.
     */
    private var viewList: ArrayList<WeakReference<View>> = ArrayList()
    private var currentIndex: Int = 0

    internal fun addView(offer: WeakReference<View>) {
        viewList.add(offer)
    }

    /**
     * Unlike the other show methods this doesn't hide the rest of the list; it only makes index 0
     * and any otherViews visible.
     */
    internal fun showFirstView(parentLayout: ViewGroup, otherViews: List<View>? = null, onEnd: (() -> Unit)? = null) {
        currentIndex = 0
        TransitionManager.beginDelayedTransition(parentLayout, showNextOfferAnimation(onEnd))
        showCurrentView()
        otherViews?.forEach {
            it.visibility = View.VISIBLE
        }
    }

    internal fun showNextView(parentLayout: ViewGroup, onEnd: (() -> Unit)? = null) {
        // No upper bound check: stepping past the last view hides every view, since getView
        // returns null for the new index.
        currentIndex += 1
        showViewAtIndex(currentIndex, parentLayout, onEnd)
    }

    internal fun animateWidgetClose(parentLayout: ViewGroup, onEnd: (() -> Unit)? = null) {
        TransitionManager.beginDelayedTransition(parentLayout, widgetCloseAnimation(onEnd))
        // Zeroing the parent's bottom after the transition begins gives ChangeBounds a collapsed
        // end state to animate toward, alongside the fade.
        parentLayout.bottom = 0
    }

    internal fun showViewAtIndex(index: Int, parentLayout: ViewGroup, onEnd: (() -> Unit)? = null) {
        currentIndex = index
        TransitionManager.beginDelayedTransition(parentLayout, showNextOfferAnimation(onEnd))
        hideAllViews()
        showCurrentView()
    }

    internal fun showLastView(parentLayout: ViewGroup, onEnd: (() -> Unit)? = null) {
        // An empty list sets index 0, for which getView returns null, so nothing is shown.
        currentIndex = if (!viewList.isNullOrEmpty()) viewList.size.minus(1) else 0
        TransitionManager.beginDelayedTransition(parentLayout, showNextOfferAnimation(onEnd))
        hideAllViews()
        showCurrentView()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun getView(index: Int): View? {
        return if (index < viewList.size) {
            viewList[index].get()
        } else {
            null
        }
    }

    private fun showCurrentView() {
        getView(currentIndex)?.apply {
            visibility = View.VISIBLE
        }
    }

    private fun hideAllViews() {
        viewList.forEach {
            it.get()?.visibility = View.GONE
        }
    }

    private fun showNextOfferAnimation(onEnd: (() -> Unit)? = null): TransitionSet {
        return TransitionSet().apply {
            addTransition(Fade())
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    onEnd?.invoke()
                }

                override fun onTransitionResume(transition: Transition) {
                }
                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionStart(transition: Transition) {
                }
            })
        }
    }

    private fun widgetCloseAnimation(onEnd: (() -> Unit)? = null): TransitionSet {
        return TransitionSet().apply {
            addTransition(Fade())
            addTransition(ChangeBounds())
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    onEnd?.invoke()
                }

                override fun onTransitionResume(transition: Transition) {
                }
                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionStart(transition: Transition) {
                }
            })
        }
    }
}
