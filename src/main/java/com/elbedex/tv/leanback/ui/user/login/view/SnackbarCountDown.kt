/*
 * Waits 10 seconds after a failed login, ignoring each tick. It then changes the snackbar to a
 * failure message, adds a retry action that recreates LoginActivity, and moves focus to the
 * snackbar.
 */
package com.elbedex.tv.leanback.ui.user.login.view

import android.os.CountDownTimer
import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R

class SnackbarCountDown(private val snackBar: Snackbar, private val activity: LoginActivity) :
        CountDownTimer(10000, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        snackBar.setText("Connecting failed!")
        snackBar.setAction(
            R.string.retry
        ) {
            activity.recreate()
        }
        snackBar.view.requestFocus()
    }
}
