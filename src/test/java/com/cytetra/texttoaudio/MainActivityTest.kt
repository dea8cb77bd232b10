/*
 * Launches MainActivity with native drawing at xhdpi and checks that the tab layout holds five
 * tabs, each with an icon in its custom view. It selects each page through the ViewPager2, checks
 * the matching tab becomes selected, then draws the whole window and saves it as a PNG named by
 * position and page.
 */
package com.cytetra.texttoaudio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: MainActivity launched as Android launches it, with its five tabs. It also saves a PNG
 * of each tab under target/screens, which is what the README's start command runs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class MainActivityTest : AppTest() {

    @Test
    fun startsWithFiveTabsAndTheirIcons() {
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(5, tabs.tabCount)
        // The screens.dir system property can override the folder, which is created if absent.
        val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        val names = listOf("home", "audios", "favorites", "store", "settings")
        for (i in 0 until 5) {
            val icon = tabs.getTabAt(i)!!.customView!!.findViewById<ImageView>(android.R.id.icon)
            assertNotNull(icon.drawable)
            // Switching without smooth scrolling lets one idle complete the selection.
            pager.setCurrentItem(i, false)
            idle()
            assertEquals(i, tabs.selectedTabPosition)
            save(activity.window.decorView, File(dir, "${i + 1}-${names[i]}.png"))
        }
    }

    private fun save(view: View, file: File) {
        // The bitmap takes the window's laid-out size; native drawing mode renders real pixels
        // into it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
