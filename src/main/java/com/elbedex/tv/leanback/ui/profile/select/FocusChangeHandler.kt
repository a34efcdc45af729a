/*
 * Fans one focus listener out to every descendant of a parent view, tracking which descendant last
 * gained focus so the listener sees a consistent sequence. When focus moves between descendants,
 * the previously tracked view is reported as unfocused before the new one is reported as focused,
 * and a focus loss is forwarded only for the tracked view.
 */
package com.elbedex.tv.leanback.ui.profile.select

import android.view.View
import android.view.ViewGroup

class FocusChangeHandler(private val parentView: ViewGroup) {
    private var currentlyFocusedChild: View? = null

    fun setFocusChangeListener(listener: View.OnFocusChangeListener) {
        setFocusChangeListenerOnChildren(parentView, listener)
    }

    private fun setFocusChangeListenerOnChildren(
        parentView: ViewGroup?,
        listener: View.OnFocusChangeListener
    ) {
        if (parentView == null) return

        val childCount = parentView.childCount
        for (i in 0 until childCount) {
            val child = parentView.getChildAt(i)
            // This replaces any focus listener the child already had.
            child.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    if (currentlyFocusedChild != view) {
                        currentlyFocusedChild?.let { listener.onFocusChange(it, false) }
                        currentlyFocusedChild = view
                        listener.onFocusChange(view, true)
                    }
                } else if (currentlyFocusedChild == view) {
                    currentlyFocusedChild = null
                    listener.onFocusChange(view, false)
                }
            }
            if (child is ViewGroup) {
                setFocusChangeListenerOnChildren(child, listener)
            }
        }
    }
}
