/*
 * Tests the store page: five seeded features, each with an add button that opens a dialog in which
 * only watching adds the feature. An added feature's row is disabled and greyed, and the feature
 * unlocks a control elsewhere: the home page's file button, speech recognition or long-press
 * editor, or a settings category. add opens the dialog, presses watch and waits until the row's
 * button turns disabled, since the change reaches the screen after a background write.
 */
package com.cytetra.texttoaudio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class StoreFragmentTest : AppTest() {
    /**
     * The seeded order: a title's index is its row position.
     */
    private val titles = listOf("File opener", "Swipe gestures", "Favorite clicks", "Editor mode", "Speech recognizer")
    private val store get() = fragment<StoreFragment>()
    private val home get() = fragment<HomeFragment>()

    private fun row(i: Int) = rowView(store.requireView().findViewById(R.id.store_rv), i)

    /**
     * The store dialog lives in the page's child fragment manager under this tag.
     */
    private fun dialog() = store.childFragmentManager.findFragmentByTag("store_dialog")

    private fun add(title: String) {
        click(row(titles.indexOf(title)), R.id.feature_add_btn)
        click(dialog()!!.requireView(), R.id.watch_btn)
        waitFor { !row(titles.indexOf(title)).findViewById<View>(R.id.feature_add_btn).isEnabled }
    }

    @Test
    fun listsTheSeededFeaturesAndAddsOneOnlyThroughWatch() {
        assertEquals(titles, (0 until 5).map { row(it).findViewById<TextView>(R.id.feature_title).text })
        assertTrue(row(0).findViewById<View>(R.id.feature_add_btn).isEnabled)
        // Both close buttons dismiss the dialog without adding.
        for (close in listOf(R.id.cancel_btn, R.id.cancel_x_btn)) {
            click(row(0), R.id.feature_add_btn)
            click(dialog()!!.requireView(), close)
            assertNull(dialog())
        }
        idle()
        assertTrue(row(0).findViewById<View>(R.id.feature_add_btn).isEnabled)
        add("File opener")
        val title = row(0).findViewById<TextView>(R.id.feature_title)
        // An added feature's title takes the disabled color.
        assertEquals(activity.getColor(R.color.disabled), title.currentTextColor)
        assertTrue((1 until 5).all { row(it).findViewById<View>(R.id.feature_add_btn).isEnabled })
        // The recycler hands the added row's holder to a row not yet added.
        val list = store.requireView().findViewById<RecyclerView>(R.id.store_rv)
        val holder = list.findViewHolderForAdapterPosition(0) as StoreAdapter.StoreViewHolder
        (list.adapter as StoreAdapter).onBindViewHolder(holder, 1)
        assertTrue(holder.featureAddBtn.isEnabled && title.currentTextColor != activity.getColor(R.color.disabled))
        click(row(1), R.id.feature_add_btn)
        // The dialog open when the device turns comes back from saved state and still adds its
        // feature.
        rotate()
        click(dialog()!!.requireView(), R.id.watch_btn)
        waitFor { storeRows() == 5 && !row(1).findViewById<View>(R.id.feature_add_btn).isEnabled }
    }

    @Test
    fun fileOpenerFillsTheFieldFromATextFile() {
        val fileBtn = home.requireView().findViewById<ImageButton>(R.id.file_btn)
        // The file button stays disabled until the file opener is added.
        assertFalse(fileBtn.isEnabled)
        add("File opener")
        assertTrue(fileBtn.isEnabled)
        home.editText.setText("old")
        click(home.requireView(), R.id.file_btn)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The file button asks for plain text content.
        assertEquals(Intent.ACTION_GET_CONTENT to "text/plain", request.action to request.type)
        val file = File(activity.cacheDir, "note.txt").apply { writeText("first\nsecond") }
        // The chosen file's text replaces "old" in the field, line breaks kept.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals("first\nsecond", home.editText.text.toString())
    }

    @Test
    fun speechRecognizerAppendsTheFirstResult() {
        assertFalse(home.requireView().findViewById<View>(R.id.recognition_btn).isEnabled)
        add("Speech recognizer")
        // The recognizer is asked for the saved synthesis language.
        prefs.edit().putString("synthesis_language", "fr_FR").commit()
        home.editText.setText("Hello ")
        click(home.requireView(), R.id.recognition_btn)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        assertEquals("fr_FR", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("world", "word"))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        // Only the first result, "world", is appended to the existing text.
        assertEquals("Hello world", home.editText.text.toString())
    }

    @Test
    fun editorModeOpensTheEditorAndReturnsItsText() {
        home.editText.setText("draft")
        // Before editor mode is added, a long press on the field is not handled.
        assertFalse(home.editText.performLongClick())
        add("Editor mode")
        // The text size saved here also sizes the editor's field: 28 sp in pixels.
        prefs.edit().putString("text_size", "28").commit()
        for (keep in listOf(true, false)) {
            assertTrue(home.editText.performLongClick())
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            // The editor is started with the very intent the home page requested.
            val editor = start(EditorActivity::class.java, request)
            val field = editor.findViewById<EditText>(R.id.edit_text)
            assertEquals("draft", field.text.toString())
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28f, editor.resources.displayMetrics), field.textSize, 0.01f)
            field.setText("edited")
            if (keep) {
                // Done finishes and returns the edited text.
                editor.findViewById<View>(R.id.done_btn).performClick()
            } else {
                // Going back asks first; declining keeps the editor open, and confirming on a
                // second back finishes it without the edit.
                editor.onBackPressed()
                val ask = ShadowDialog.getLatestDialog() as AlertDialog
                ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
                idle()
                assertFalse(editor.isFinishing)
                editor.onBackPressed()
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                idle()
            }
            assertTrue(editor.isFinishing)
            // The editor's result is delivered to the home page by hand.
            shadowOf(activity).receiveResult(request, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
            assertEquals(if (keep) "edited" else "draft", home.editText.text.toString())
            home.editText.setText("draft")
        }
    }

    @Test
    fun swipeAndFavoriteCategoriesAreEnabledOnceAdded() {
        val settings = fragment<SettingsFragment>()
        // A category's own isEnabled is always false: what it changes is its settings'.
        fun enabled(key: String) = settings.findPreference<Preference>(key)!!.isEnabled
        // Both categories' settings stay disabled until their feature is added.
        assertFalse(enabled("swipe_deletion_left") || enabled("favorite_add"))
        add("Swipe gestures")
        waitFor { enabled("swipe_deletion_left") && enabled("swipe_deletion_right") }
        // Adding swipe gestures leaves the favorite settings disabled.
        assertFalse(enabled("favorite_add"))
        add("Favorite clicks")
        waitFor { enabled("favorite_add") && enabled("favorite_remove") }
    }
}
