package com.cytetra.texttoaudio

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.texttoaudio.db.AppDatabase
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * What the tests share: MainActivity launched as Android launches it, its fragments, the engine
 * each view model made, and waiting for Room's background writes to reach the screen.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var activity: MainActivity
    val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(activity)

    private val started = mutableListOf<ActivityController<*>>()

    /** Starts an activity as Android does; it is destroyed after the test, like its database. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    @Before
    fun launch() {
        activity = start(MainActivity::class.java)
        waitFor { storeRows() == 5 }
    }

    @After
    fun closeDatabase() {
        started.forEach { it.pause().stop().destroy() }
        // The database is a static singleton, and Robolectric gives every test a new app.
        val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    /** Turns the device: Android re-creates MainActivity, its pages and dialogs from saved state. */
    @Suppress("UNCHECKED_CAST")
    fun rotate() {
        activity = (started.first() as ActivityController<MainActivity>).recreate().get()
        idle()
    }

    inline fun <reified T : Fragment> fragment(): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** The engine that the fragment's TextToSpeechViewModel made, brought up by the host. */
    fun readyEngine(host: Fragment): TextToSpeech {
        val field = host.javaClass.getDeclaredField("ttsViewModel").apply { isAccessible = true }
        val tts = (field.get(host) as TextToSpeechViewModel).tts
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
        return tts
    }

    fun engineParam(tts: TextToSpeech, key: String): Int {
        val field = TextToSpeech::class.java.getDeclaredField("mParams").apply { isAccessible = true }
        return (field.get(tts) as android.os.Bundle).getInt(key)
    }

    fun rows(f: Fragment): RecyclerView = f.requireView().findViewById(R.id.audioRecyclerview)

    /** The view of row [i], once the list has been laid out as the screen would. */
    fun rowView(list: RecyclerView, i: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun storeRows() = fragment<StoreFragment>().requireView()
        .findViewById<RecyclerView>(R.id.store_rv).adapter!!.itemCount

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    fun idle() = ShadowLooper.idleMainLooper()

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
