/*
 * Declares the parcelable Movie model passed between screens, intent-extra key names, playback
 * state codes and a set of Android UI helpers. Toast and dialog helpers called on an Activity
 * first check whether they run on the main thread, and if not they post the work with
 * runOnUiThread. Toasts are then shown through the application context and are skipped once the
 * activity reports destroyed. View helpers switch visibility, show or hide the soft keyboard and
 * show a colored snackbar. The plain-function wrappers at the end take nullable arguments and do
 * nothing when the receiver is null.
 */
package com.elbedex.tv.leanback.model

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ChecksSdkIntAtLeast
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.util.Util
import com.google.android.material.snackbar.Snackbar
import kotlinx.parcelize.Parcelize

/**
 * Parcelable comes from the Parcelize plugin, so a Movie can travel as an intent extra; every
 * property is nullable with a null default, so Movie() builds an empty instance.
 */
@Parcelize data class Movie(
        var title_id: String? = null,
        var title: String? = null,
        var thumb_title: String? = null,
        var cardImageUri: String? = null,
        var synopsis_en: String? = null,
        var studio: String? = null,
        var year: String? = null,
        var duration: Int? = null,
        var start_time: Int? = null
) : Parcelable

/**
 * Intent extra key names; the sending and receiving screens must use the same constant to find the
 * value.
 */
const val INTENT_EXTRA_MOVIE = "MOVIE_KEY"

const val URI_LINK = "URI_LINK_KEY"
const val TITLE_ID = "TITLE_ID_KEY"
const val SESSION_ID = "SESSION_ID_KEY"
const val TITLE_TYPE = "TITLE_TYPE_KEY"
const val CAT_ID_KEY = "cat_id"

//Constants

const val STATE_PLAYING_AD = 1
/**
 * Playback state codes, each a distinct Int.
 */
const val STATE_PLAYING_AD_SKIPABLE = 2
const val STATE_VIDEO_FINISHED = 4
const val STATE_PLAYING_VIDEO = 3
const val PROGRESS_UPDATE_INTERVAL = 1000

/**
 * A view extension to make a view visible
 */
fun View.beVisible() {
    visibility = View.VISIBLE
}

/**
 * A view extension to make a view gone
 */
fun View.beGone() {
    visibility = View.GONE
}

/**
 * A view extension to make a view invisible
 */
fun View.beInvisible() {
    visibility = View.INVISIBLE
}

/**
 * An activity extension to show a short toast
 */
fun Activity.toast(msg: String, length: Int = Toast.LENGTH_SHORT) {
    // Off the main thread the toast is posted to the UI thread with runOnUiThread; on it, the
    // toast is shown directly.
    if (Util.isOnMainThread()) {
        showToast(msg, length)
    } else {
        runOnUiThread {
            showToast(msg, length)
        }
    }
}

/**
 * An activity extension to show a long toast
 */
fun Activity.toastLong(msg: String, length: Int = Toast.LENGTH_LONG) {
    // Works like toast and differs only in its default length, LENGTH_LONG.
    if (Util.isOnMainThread()) {
        showToast(msg, length)
    } else {
        runOnUiThread {
            showToast(msg, length)
        }
    }
}

fun Activity.showToast(message: String, length: Int) {
    // The toast is skipped once the activity reports destroyed; otherwise it is shown through the
    // application context rather than the activity.
    if (!isActivityDestroyed()) {
        applicationContext.toast(message, length)
    }
}

fun Context.showToast(message: String, length: Int) {
    applicationContext.toast(message, length)
}

fun Activity.isActivityDestroyed(): Boolean {
    // Short-circuit order matters: isDestroyed exists only from API 17, so on older devices this
    // returns false without calling it.
    return (isJellyBean1Plus() && isDestroyed)
}

@ChecksSdkIntAtLeast(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
fun isJellyBean1Plus(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
}

/**
 * A context extension to show a short toast
 */
fun Context.toast(msg: String, length: Int = Toast.LENGTH_SHORT) {
    try {
        Toast.makeText(this.applicationContext, msg, length).show()
    } catch (e: Exception) {
    }
}

/**
 * To show the android keyboard
 */
fun View.showKeyboard() {
    this.requestFocus()
    // Focus is requested first because showSoftInput acts on the view that has input focus;
    // SHOW_IMPLICIT asks for the keyboard without forcing it.
    val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * To hide the android keyboard
 */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides the keyboard for the window this view is attached to; flag 0 adds no extra hide
    // conditions.
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * To show a snackbar for the status
 */
fun View.showSackBar(message: String, colors: String) {
    val snackbar = Snackbar.make(this, message, Snackbar.LENGTH_LONG)
    // parseColor accepts strings such as "#FF0000" or "red"; an unparseable string throws
    // IllegalArgumentException before the snackbar is shown.
    snackbar.view.setBackgroundColor(Color.parseColor(colors))
    snackbar.show()
}

fun showDialog(context: Context?, title: String, message: String, onConfirmListener: DialogInterface.OnClickListener) {
    // A null context shows nothing; OK runs onConfirmListener, while CANCEL has no listener and
    // only closes the dialog.
    context?.let {
        val alertDialogBuilder = AlertDialog.Builder(it)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("OK", onConfirmListener)
        alertDialogBuilder.setNegativeButton("CANCEL", null)
        alertDialogBuilder.show()
    }
}

fun showYesDialog(context: Context, title: String, message: String) {
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setTitle(title)
    alertDialogBuilder.setMessage(message)
    // The single OK button sits in the negative slot with no listener, so pressing it only closes
    // the dialog.
    alertDialogBuilder.setNegativeButton("OK", null)
    alertDialogBuilder.show()
}


fun Activity.dialog(title: String, message: String, onClickListener: DialogInterface.OnClickListener) {
    // Off-thread calls are posted with runOnUiThread so the dialog is built and shown on the UI
    // thread.
    if (Util.isOnMainThread()) {
        showDialog(this, title, message, onClickListener)
    } else {
        runOnUiThread {
            showDialog(this, title, message, onClickListener)
        }
    }
}
var testRunning: Boolean = false
@JvmName("testRunning") fun setTestRunning(running: Boolean) { testRunning = running }

// Plain-function forms of the extensions above, as most callers call them.
fun beVisible(view: View?) = view?.beVisible()
fun beGone(view: View?) = view?.beGone()
fun beInvisible(view: View?) = view?.beInvisible()
fun showToast(context: Context?, message: String?, length: Int) = context?.showToast(message.toString(), length)
fun toast(context: Context?, msg: String?) = context?.toast(msg.toString())
fun showSackBar(view: View?, message: String?, colors: String) = view?.showSackBar(message.toString(), colors)
fun hideKeyboard(view: View?) = view?.hideKeyboard()
/**
 * JvmName keeps this extension from clashing with the top-level showDialog, since both compile to
 * a static method with the same JVM signature; it forwards to that function.
 */
@JvmName("showDialogOn")
fun Context?.showDialog(title: String, message: String, onConfirmListener: DialogInterface.OnClickListener) =
    showDialog(this, title, message, onConfirmListener)
