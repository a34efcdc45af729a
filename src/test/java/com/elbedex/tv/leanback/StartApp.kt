package com.elbedex.tv.leanback

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the app launched through its launcher intent on this host, as a user
 * starting it. It prints each screen it reaches, the activity and the texts shown, and saves a PNG
 * of the last one to target/start.png. Run only by name (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("backend: ${AppHost.backend.baseUrl()}")
        var screen: Activity = AppHost.launch()
        while (true) {
            AppHost.runUntil(4000) { false }
            println("screen: ${screen.javaClass.simpleName}: ${AppHost.texts(screen)}")
            val intent = shadowOf(screen).nextStartedActivity ?: break
            screen = Robolectric.buildActivity(
                Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent
            ).setup().get()
        }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/start.png")
    }
}
