package app.start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.analytics.AnalyticsReceiver
import stubs.backend.BackendStub
import stubs.dns.DnsStub
import kotlin.system.exitProcess

/**
 * Starts the app under Robolectric the way Android does: the manifest's Application, then the
 * launcher activity. Prints what the screen shows and the screen it routes to. First it brings up
 * the stand-ins the app needs in-process: the backend (setting alsavik.server), the analytics
 * receiver (attribution.receiver) and the DNS resolver (alsavik.dns).
 * Run with `mvn -q test-compile exec:java` (see README).
 */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        runLauncher(AppLauncher::class.java, "start")
    }
}

/** Runs [launcher]'s Robolectric test as a program: prints any failure as [what] failed, exits 0 or 1. */
fun runLauncher(launcher: Class<*>, what: String): Nothing {
    val result = JUnitCore.runClasses(launcher)
    result.failures.forEach { println("$what failed: ${it.message}\n${it.trace}") }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        println("backend stub: ${BackendStub.startForApp()}")
        val receiver = AnalyticsReceiver()
        System.setProperty("attribution.receiver", receiver.start())
        val dns = DnsStub(mapOf("call.sampleapp.example" to "127.0.0.1")).forApp()
        println("dns stub: ${dns.address}")
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).firstOrNull()
        if (launcher == null) {
            println("no launcher activity in the manifest yet: the build stops here")
            return
        }
        val name = launcher.activityInfo.name
        println("launcher: $name")
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(name) as Class<out Activity>
        val controller = Robolectric.buildActivity(activityClass, main.setClassName(app, name)).setup()
        val activity = controller.get()
        repeat(Integer.getInteger("start.seconds", 10) * 10) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
            if (shadowOf(activity).peekNextStartedActivity() != null) return@repeat
        }
        println("screen shows:")
        printViews(activity.window.decorView, "  ")
        val next = shadowOf(activity).nextStartedActivity
        println("routes to: ${next?.component?.className ?: next?.action ?: "(stays)"}")
        BackendStub.last.events().forEach { println("backend kept event: $it") }
        println("analytics receiver kept: ${receiver.names()}")
    }

    private fun printViews(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        if (view.id != View.NO_ID || text.isNotEmpty()) {
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
