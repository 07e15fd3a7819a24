package com.zenlator.cgms

import android.app.Activity
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the stand-in server, then the app as Android starts it (the
 * manifest's CgmsApplication, then its launcher activity), and a PNG of the first screen in
 * target/screens/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun start() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        println("${screen.javaClass.simpleName} shown: ${screenshot(screen, "start").absolutePath}")
    }
}
