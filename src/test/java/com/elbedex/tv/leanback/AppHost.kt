package com.elbedex.tv.leanback

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Security
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/**
 * The host the app runs on here: stubs/backend on a free port of this machine, the app's
 * RetrofitClient pointed at it (elbedex.api.url), its self-signed https certificate trusted (the app
 * downloads its update over https), and, as on Android, BouncyCastle first among the crypto
 * providers and the Dalvik VM name by which Retrofit hands its callbacks to the main thread; with
 * ways to let the main thread and the network calls run.
 */
object AppHost {
    val backend: Backend by lazy {
        Security.insertProviderAt(BouncyCastleProvider(), 1)
        System.setProperty("java.vm.name", "Dalvik")
        Backend.start(0, File("stubs/backend/data.json")).also {
            System.setProperty("elbedex.api.url", it.baseUrl())
            HttpsURLConnection.setDefaultSSLSocketFactory(it.tls().socketFactory)
        }
    }

    /**
     * A fresh backend state from its data file, for a test that starts from it; and no snackbar
     * left from an earlier test, whose screens are gone (on a device the process would be new):
     * material's SnackbarManager is one for the process, and holds a snackbar shown until dismissed.
     */
    fun freshBackend(): Backend = backend.also {
        it.reset()
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Robolectric gives each test its own files folders, while FileProvider keeps the roots it
     * read first for the whole process (on a device they never change): a test that hands a file
     * to another app makes it read them again.
     */
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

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

    /** Logs in on LoginActivity as a user types it, and waits until the app moves on from it. */
    fun logIn(phone: String = "0812345678", password: String = "secret1"): Activity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editTextPhone).setText(phone)
        login.findViewById<EditText>(R.id.editTextPassword).setText(password)
        login.findViewById<View>(R.id.btnLogin).performClick()
        check(runUntil { shadowOf(login).nextStartedActivity != null }) { "login failed: ${texts(login)}" }
        return login
    }

    /** The shown view under root whose text is [text]. */
    fun view(root: View, text: String): View = find(root) { it is TextView && it.isShown && it.text.toString() == text }
        ?: error("no '$text' in ${texts(root)}")

    private fun find(v: View, p: (View) -> Boolean): View? =
        if (p(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), p) } }

    /** Clicks the card or row around the shown [text], as the remote's OK does. */
    fun click(root: View, text: String) {
        var v: View? = view(root, text)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        (v ?: error("'$text' is not clickable")).performClick()
    }

    fun click(a: Activity, text: String) = click(a.window.decorView, text)

    /** The activity the screen asked to start. */
    fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity ?: error("${a.javaClass.simpleName} started nothing")

    /** The texts the activity shows, in view order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
