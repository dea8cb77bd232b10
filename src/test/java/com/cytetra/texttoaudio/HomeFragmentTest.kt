/*
 * Exercises the home page: text goes through the view model's speech engine into a named mp3 in
 * the external files folder, which then becomes a stored audio row. The file-name dialog checks
 * the name before synthesis starts, and the engine's progress callbacks drive a waiting dialog and
 * the stored row. Other tests cover what conversion refuses, the clipboard buttons, sharing and
 * rating the app, the text size setting and the one-time language data check. Every engine is
 * first made ready through readyEngine, since the page refuses to convert before then.
 */
package com.cytetra.texttoaudio

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.speech.tts.TextToSpeech
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import androidx.preference.ListPreference
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

class HomeFragmentTest : AppTest() {
    /**
     * A getter, so it finds the current page even after the activity is replaced.
     */
    private val home get() = fragment<HomeFragment>()

    /**
     * Types the text and presses convert; the name dialog or a refusal follows.
     */
    private fun convert(text: String) {
        home.editText.setText(text)
        click(home.requireView(), R.id.convert_btn)
    }

    private fun lastDialogMessage() =
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * The name dialog is shown in the activity's fragment manager under this tag, and is null once
     * dismissed.
     */
    private fun filenameDialog() =
        activity.supportFragmentManager.findFragmentByTag("File name dialog") as FilenameDialog?

    private fun nameField() = filenameDialog()!!.requireView().findViewById<TextInputLayout>(R.id.textview)

    @Test
    fun convertWritesTheNamedFileAndStoresItsAudio() {
        // The shadow engine reports this locale as available; without any, the last conversion in
        // convertRefusesWhatTheEngineCannotTake is refused as an engine that does not respond.
        ShadowTextToSpeech.addLanguageAvailability(Locale("en", "US", "x"))
        val tts = readyEngine(home)
        prefs.edit().putString("text_prepended", "Hi ").putString("text_appended", " bye")
            .putInt("synthesis_pitch", 75).putInt("synthesis_rate", 25).commit()
        convert("there")
        // The engine keeps pitch and rate in hundredths, and each stored slider value comes out
        // doubled: 75 becomes 1.5 (150) and 25 becomes 0.5 (50).
        assertEquals(150, engineParam(tts, "pitch"))
        assertEquals(50, engineParam(tts, "rate"))
        nameField().editText!!.setText("greeting")
        // Ticking the checkbox makes the stored row a favorite.
        filenameDialog()!!.requireView().findViewById<CheckBox>(R.id.add_to_fav_checkbox).isChecked = true
        click(filenameDialog()!!.requireView(), R.id.done_btn)

        val file = File(activity.getExternalFilesDir(null), "greeting.mp3")
        // The shadow engine writes the spoken text to the file: the prepended text, the field,
        // then the appended text.
        assertEquals("Hi there bye", file.readText().trim())
        // The duration is registered before onDone, which reads it to fill the row: 65000 ms is
        // shown as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
        val progress = shadowOf(tts).utteranceProgressListener
        // onStart opens a waiting dialog; onDone closes it and stores the row.
        progress.onStart("file")
        idle()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        progress.onDone("file")
        val favorites = rows(fragment<AudioFavoriteFragment>())
        waitFor { favorites.adapter!!.itemCount == 1 }
        val audio = (favorites.adapter as AudioAdapter).getItemAt(0)
        assertEquals(listOf(file.absolutePath, "greeting", "mp3", "01:05", true),
            listOf(audio.path, audio.filename, audio.extension, audio.endTime, audio.isFavorite))
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // The favorite row is listed in the gallery too.
        assertEquals(1, rows(fragment<AudioGalleryFragment>()).adapter!!.itemCount)
    }

    @Test
    fun theNameIsCheckedAndGenerateMakesOne() {
        ShadowTextToSpeech.addLanguageAvailability(Locale("en"))
        val tts = readyEngine(home)
        // A file named "taken.mp3" exists with no row, so the check looks at the files on disk.
        File(activity.getExternalFilesDir(null), "taken.mp3").writeText("x")
        convert("some text")
        // Blank, 31-character and existing names are each refused in the field with their own
        // message.
        for ((name, error) in listOf("  " to "file name required", "a".repeat(31) to "file name exceeds the limit",
                "taken" to "name already exists")) {
            nameField().editText!!.setText(name)
            click(filenameDialog()!!.requireView(), R.id.done_btn)
            assertEquals(error, nameField().error)
        }
        // Generate skips the typed name: the dialog closes and synthesis starts at once.
        click(filenameDialog()!!.requireView(), R.id.generate_btn)
        assertNull(filenameDialog())
        val file = shadowOf(tts).lastSynthesizeToFile
        assertEquals(activity.getExternalFilesDir(null), file.parentFile)
        // The generated name is 36 characters of hex digits and dashes, the form of a random UUID,
        // plus ".mp3".
        assertTrue(file.name.matches(Regex("[0-9a-f-]{36}\\.mp3")))
        // A synthesis error replaces the waiting dialog with an error message.
        shadowOf(tts).utteranceProgressListener.onError("file")
        idle()
        assertEquals("An error occurred while synthesizing", lastDialogMessage())
        convert("some text")
        // The name dialog opened by this conversion is not shown again after the device turns.
        rotate()
        assertNull(filenameDialog())
    }

    @Test
    fun convertRefusesWhatTheEngineCannotTake() {
        // Before the engine is ready, conversion is refused with a dialog.
        convert("text")
        assertEquals("TextToSpeech engine has not been initialized yet", lastDialogMessage())
        readyEngine(home)
        convert("")
        // Empty text gets a toast instead of a dialog.
        assertEquals("can not synthesize empty text ", ShadowToast.getTextOfLatestToast())
        // One character over the engine's maximum input length is refused.
        convert("a".repeat(TextToSpeech.getMaxSpeechInputLength() + 1))
        assertEquals("exceeded the limit", lastDialogMessage())
        convert("text")
        // Valid text is still refused when no language has been registered as available.
        assertEquals("please restart the app! the Engine is not responding", lastDialogMessage())
        assertNull(filenameDialog())
    }

    @Test
    fun copyPasteAndClear() {
        val view = home.requireView()
        // Paste stays disabled while the clipboard is empty.
        assertFalse(view.findViewById<View>(R.id.paste_btn).isEnabled)
        home.editText.setText("abc")
        click(view, R.id.copy_btn)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("abc", clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(view.findViewById<View>(R.id.paste_btn).isEnabled)
        click(view, R.id.paste_btn)
        // The clip is pasted into the text that is already there, giving "abcabc".
        assertEquals("abcabc", home.editText.text.toString())
        assertEquals("Pasted", ShadowToast.getTextOfLatestToast())
        click(view, R.id.clear_btn)
        assertEquals("", home.editText.text.toString())
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareAndRateTheApp() {
        val link = "https://play.google.com/store/apps/details?id=com.cytetra.texttoaudio"
        // Share starts a chooser around a send intent with the app's store page as text; rate
        // opens that same page.
        click(home.requireView(), R.id.share_btn)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT))
        click(home.requireView(), R.id.rate_btn)
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to link, rate.action to rate.dataString)
    }

    @Test
    fun textSizeSettingResizesTheField() {
        fragment<SettingsFragment>().findPreference<ListPreference>("text_size")!!.value = "32"
        // The setting holds a size in sp, so the field's pixel size is 32 sp converted with the
        // screen's density.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32f, activity.resources.displayMetrics)
        assertEquals(px, home.editText.textSize, 0.01f)
    }

    @Test
    fun languageDataIsCheckedOnTheFirstReadyEngineOnly() {
        // The first ready engine asks the platform to check its language data, as an activity for
        // result.
        readyEngine(home)
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
            shadowOf(activity).nextStartedActivityForResult.intent.action)
        // A second MainActivity in the same test readies its own engine but asks nothing, so the
        // check is not repeated for a new activity.
        val again = start(MainActivity::class.java)
        activity = again
        readyEngine(fragment<HomeFragment>())
        assertNull(shadowOf(again).nextStartedActivityForResult)
    }
}
