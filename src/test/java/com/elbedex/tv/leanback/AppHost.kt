package com.elbedex.tv.leanback

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Security
import java.time.Duration

/**
 * The host the app runs on here: stubs/backend on a free port of this machine, the app's
 * RetrofitClient pointed at it (elbedex.api.url), and, as on Android, BouncyCastle first among the
 * crypto providers and the Dalvik VM name by which Retrofit hands its callbacks to the main thread;
 * with ways to let the main thread and the network calls run.
 */
object AppHost {
    val backend: Backend by lazy {
        Security.insertProviderAt(BouncyCastleProvider(), 1)
        System.setProperty("java.vm.name", "Dalvik")
        Backend.start(0, File("stubs/backend/data.json")).also {
            System.setProperty("elbedex.api.url", it.baseUrl())
        }
    }

    /** A fresh backend state from its data file, for a test that starts from it. */
    fun freshBackend(): Backend = backend.also { it.reset() }

    /**
     * Starts the app as its launcher does, on a device with an ANDROID_ID (Robolectric's has none).
     */
    fun launch(): Activity {
        backend
        val context = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val cls = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, Intent(launch)).setup().get()
    }

    /** Runs the main looper, 50 ms of its clock at a time, until done() or the time is up. */
    fun runUntil(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /** Waits for the activity to start another one and starts it as the system would. */
    fun next(from: Activity, timeoutMs: Long = 15000): Activity {
        var intent: Intent? = null
        check(runUntil(timeoutMs) { shadowOf(from).nextStartedActivity.also { intent = it } != null }) {
            "${from.javaClass.simpleName} started no activity; it shows ${texts(from)}"
        }
        val cls = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The texts the activity shows, in view order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
