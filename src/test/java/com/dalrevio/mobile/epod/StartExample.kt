package com.dalrevio.mobile.epod

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalrevio.mobile.epod.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * The start command of the README (mvn -B test -Dtest=StartExample): the app from its launcher
 * activity against the stand-ins of stubs/, the host granting the permissions and supplying a
 * location fix; prints the screen reached and what it shows.
 */
@RunWith(AppTestRunner::class)
class StartExample {

    @Test
    fun start() {
        Host.grantPermissions()
        Host.locationFix()
        Host.launch(SplashActivity::class.java)
        var next: android.content.Intent? = null
        Host.waitFor("the next screen") { next = Host.nextStarted(); next != null }
        val screen = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<out Activity>, next).setup().get()
        println("Screen reached: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf("${view.javaClass.simpleName}: ${view.text.ifEmpty { view.hint ?: "" }}")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
