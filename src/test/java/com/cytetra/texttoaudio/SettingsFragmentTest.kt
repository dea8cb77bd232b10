/*
 * Tests the settings page against the speech engine its view model made, with EngineWithLanguages
 * answering which languages exist from the voices registered on the shadow. The language list
 * fills only once the engine is ready; picking a language saves it and opens a dialog whose three
 * buttons lead to no action, installing data, or checking data and applying the language. Other
 * tests cover the pitch and rate sliders speaking a sample, and the theme toggle whose saved
 * choice the next launch applies.
 */
package com.cytetra.texttoaudio

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.SeekBarPreference
import com.google.android.material.button.MaterialButtonToggleGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** The host's engine, which also answers which languages its voices speak. */
@Implements(TextToSpeech::class)
class EngineWithLanguages : ShadowTextToSpeech() {
    /**
     * Each registered voice contributes its locale; the set drops duplicates, so two voices of one
     * locale give one language.
     */
    @Implementation
    fun getAvailableLanguages(): Set<Locale> = voices.map { it.locale }.toSet()
}

@Config(shadows = [EngineWithLanguages::class])
class SettingsFragmentTest : AppTest() {
    private val settings get() = fragment<SettingsFragment>()
    /**
     * A getter, so each use finds the preference on the current page.
     */
    private val language get() = settings.findPreference<ListPreference>("synthesis_language")!!

    /**
     * Presses a button of the latest dialog and lets the main looper run what it started.
     */
    private fun choose(button: Int) =
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick().also { idle() }

    @Test
    fun languageComesFromTheEngineAndIsSavedWithItsDataChoices() {
        language.performClick(); idle()
        val early = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Before the engine is ready, the language dialog has no rows.
        assertEquals(0, early.listView.count)
        early.dismiss(); idle()
        ShadowTextToSpeech.addVoice(Voice("fr", Locale.FRANCE, 400, 200, false, emptySet()))
        val tts = readyEngine(settings)
        // Entries are display names and values are locale strings, so the French voice gives
        // "French (France)" and "fr_FR".
        assertEquals(listOf("French (France)") to listOf("fr_FR"), language.entries.toList() to language.entryValues.toList())
        for (button in listOf(android.app.AlertDialog.BUTTON_NEUTRAL, android.app.AlertDialog.BUTTON_NEGATIVE,
                android.app.AlertDialog.BUTTON_POSITIVE)) {
            settings.onDisplayPreferenceDialog(language)
            idle()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
            idle()
            assertEquals("fr_FR", prefs.getString("synthesis_language", null))
            choose(button)
            val started = shadowOf(activity).nextStartedActivity
            when (button) {
                // Neutral starts nothing, negative asks to install voice data, and positive checks
                // the data, applies the language to the engine and shows a wait message.
                android.app.AlertDialog.BUTTON_NEUTRAL -> assertNull(started)
                android.app.AlertDialog.BUTTON_NEGATIVE ->
                    assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, started.action)
                else -> {
                    assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, started.action)
                    assertEquals(Locale.FRANCE, shadowOf(tts).currentLanguage)
                    assertEquals("This will take a few seconds!",
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
                }
            }
            // Sets another value so each round starts from a language other than the one picked.
            language.value = "en_US"
        }
        prefs.edit().putString("synthesis_language", "fr_FR").commit()
        // The saved language must be reported available before the home page's engine can use it.
        ShadowTextToSpeech.addLanguageAvailability(Locale("fr", "FR", "x"))
        val home = fragment<HomeFragment>()
        val homeTts = readyEngine(home)
        home.editText.setText("bonjour")
        click(home.requireView(), R.id.convert_btn)
        // The home page applies the saved language when it converts.
        assertEquals(Locale.FRANCE, shadowOf(homeTts).currentLanguage)
    }

    @Test
    fun pitchAndRateSlidersSetTheEngineAndSpeakTheSample() {
        val tts = readyEngine(settings)
        prefs.edit().putString("synthesis_language", "de_DE").commit()
        // The language is both committed and set on the list preference, so the sample is spoken
        // in German.
        language.value = "de_DE"
        // The stored 75 reaches the engine as 150 hundredths, and the sample text is spoken.
        settings.findPreference<SeekBarPreference>("synthesis_pitch")!!.callChangeListener(75)
        assertEquals(150, engineParam(tts, "pitch"))
        assertEquals("This is how the voice sounds", shadowOf(tts).lastSpokenText)
        assertEquals(Locale.GERMANY, shadowOf(tts).currentLanguage)
        // A blank sample: changing the rate still sets the engine (100 gives 200) but nothing is
        // spoken.
        settings.findPreference<EditTextPreference>("synthesis_sample")!!.text = " "
        shadowOf(tts).clearLastSpokenText()
        settings.findPreference<SeekBarPreference>("synthesis_rate")!!.callChangeListener(100)
        assertEquals(200, engineParam(tts, "rate"))
        assertNull(shadowOf(tts).lastSpokenText)
    }

    @Test
    fun themeToggleSavesTheChoiceAndTheNextStartAppliesIt() {
        // Scrolls the list to the theme row and lays it out tall enough to create it, then takes
        // the first child holding the toggle group.
        fun themeRow(fragment: SettingsFragment): MaterialButtonToggleGroup {
            fragment.scrollToPreference("Themes_choice")
            idle()
            val list = fragment.listView
            list.measure(0, 0); list.layout(0, 0, 1000, 20000)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .firstNotNullOf { it.findViewById<MaterialButtonToggleGroup>(R.id.toggle_group) }
        }
        val row = themeRow(settings)
        // With nothing saved, the default button is checked.
        assertEquals(R.id.default_btn, row.checkedButtonId)
        for ((id, value, mode) in listOf(Triple(R.id.dark_btn, "dark", AppCompatDelegate.MODE_NIGHT_YES),
                Triple(R.id.light_btn, "light", AppCompatDelegate.MODE_NIGHT_NO))) {
            // Each button saves its value and sets the process-wide night mode at once.
            row.findViewById<View>(id).performClick()
            idle()
            assertEquals(value, prefs.getString("Themes_choice", null))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
        // Clears the night mode so the next launch has to apply it from the saved choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        activity = start(MainActivity::class.java)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // fragment() finds a SettingsFragment here, the type themeRow takes.
        assertEquals(R.id.light_btn, themeRow(fragment()).checkedButtonId)
    }
}
