package com.elbedex.tv.leanback

import android.content.Context
import android.widget.Toast

class Utils {
    fun showToast(context: Context?, message: String?) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Rounds dp times the screen density to whole pixels; with no context the value is kept. */
    fun convertDpToPixel(context: Context?, dp: Int): Int =
        if (context == null) dp else Math.round(dp * context.resources.displayMetrics.density)
}
