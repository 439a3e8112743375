package com.lx.bluecollar

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lx.bluecollar.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README), not a test: `mvn -q test -Dtest=StartApp`. It does the host's part:
 * the API stand-in on loopback with the app in environment 1 (TestApp), a location fix in 上海市,
 * then starts the app from its launcher screen, waits for the home tab's jobs, prints the texts on
 * screen (and in any dialog) and writes the screen to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        Robo.locate("上海市")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.fragment_home_recyclerView)
        Robo.waitFor("the home tab's jobs") { (list.adapter?.itemCount ?: 0) > 1 }
        Thread.sleep(1000)
        Robo.waitFor("the images") { true }

        println("== ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach {
            println("== dialog")
            printTexts(it.window!!.decorView)
        }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen written to ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text.toString().trim())
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
