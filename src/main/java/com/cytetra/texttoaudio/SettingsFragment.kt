/*
 * Backs the settings screen built from the main_prefs XML. Once the text-to-speech engine reports
 * it is ready, it fills the language list from the engine. It also wires the pitch and rate
 * sliders to retune the engine and play a sample. Store items switch the swipe and favorite
 * categories on or off, and choosing a language prompts about voice data. The view models are made
 * in onAttach because onCreatePreferences needs them.
 */
package com.cytetra.texttoaudio

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import com.cytetra.texttoaudio.db.StoreViewModel

class SettingsFragment: PreferenceFragmentCompat() {
    private lateinit var ttsViewModel: TextToSpeechViewModel
    private lateinit var storeViewModel: StoreViewModel
    private val displayLangArray = ArrayList<String>()
    private val langArray = ArrayList<String>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Calling the factory's create directly builds a new instance for this fragment rather
        // than taking one from a ViewModelStore. State held in these objects is therefore not
        // shared through the activity.
        ttsViewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(
            TextToSpeechViewModel::class.java)
        storeViewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(
            StoreViewModel::class.java)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.main_prefs, rootKey)

        // The sliders only get listeners once the engine is ready, since the listeners call into
        // ttsViewModel.tts.
        ttsViewModel.TTSInitialization.observe(this){
            if (it) {
                setLangEntriesAndValues()
                val pitch:SeekBarPreference? = findPreference(getString(R.string.synthesis_pitch))
                pitch?.setOnPreferenceChangeListener { _, newValue ->
                    val value = (newValue as Int).toFloat()/50
                    ttsViewModel.tts.setPitch(value)
                    speakSampleText()
                    return@setOnPreferenceChangeListener true
                }
                val speechRate:SeekBarPreference? = findPreference(getString(R.string.synthesis_rate))
                speechRate?.setOnPreferenceChangeListener { _, newValue ->
                    val value = (newValue as Int).toFloat()/50
                    ttsViewModel.tts.setSpeechRate(value)
                    speakSampleText()
                    return@setOnPreferenceChangeListener true
                }
            }
        }

        storeViewModel.get(StoreConsts.SWIPE_GESTURES).observe(this) {
            val swipePref = findPreference<PreferenceCategory>(getString(R.string.swipe_category))
            // A null store entry leaves the category as it was. Otherwise the category is enabled
            // only while the item is added.
            if (it != null && swipePref != null) {
                swipePref.isEnabled = it.isAdded
            }
        }

        storeViewModel.get(StoreConsts.FAVORITE_CLICKS).observe(this) {
            val clickPref = findPreference<PreferenceCategory>(getString(R.string.favorite_category))
            if (it != null && clickPref != null) {
                clickPref.isEnabled = it.isAdded
            }
        }
        // The dialog is not waited for: the listener returns true at once, so the new language is
        // saved whichever button is pressed. Only the first button also applies the language to
        // the engine through Utils.setLanguage.
        findPreference<ListPreference?>(getString(R.string.synthesis_language))?.setOnPreferenceChangeListener { preference, newValue ->
            AlertDialog.Builder(requireContext())
                .setTitle("Important !")
                .setMessage("Make sure to download the corresponding voice data for the language selected for the app to work properly. This requires internet connection")
                .setPositiveButton("Download it for me"){dialog,_ ->
                    Utils.setLanguage(Utils.getLocale(newValue.toString()), ttsViewModel)
                    // Ask the TTS engine to check and download the language data
                    val intent = Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)
                    downloadLanguageData.launch(intent)
                    dialog.dismiss()
                    // This second dialog can only be closed with its button.
                    AlertDialog.Builder(requireContext())
                        .setCancelable(false)
                        .setMessage("This will take a few seconds!")
                        .setPositiveButton("Okay"){sub,_ ->
                            sub.dismiss()
                        }.show()
                }
                .setNeutralButton("Understood"){dialog,_ ->
                    dialog.dismiss()
                }
                .setNegativeButton("I will download it"){dialog,_ ->
                    val intent = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
                    // Opens the engine's own install screen. The language is not applied to the
                    // engine on this path.
                    startActivity(intent)
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
            true
        }
    }

    /**
     * Registered in a property initializer, so registration happens before the fragment is
     * created, as the Activity Result API requires. The result is ignored.
     */
    private val downloadLanguageData: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ _ ->
    }

    private fun setLangEntriesAndValues() {
        // If availableLanguages is null, no entries are added.
        val languagesList = ttsViewModel.tts.availableLanguages
        languagesList?.forEach {
            displayLangArray.add(it.displayName)
            // Both lists are filled in the same pass, so each display name sits at the same index
            // as its locale string, for example "English (United States)" with "en_US".
            langArray.add(it.toString())
        }

        findPreference<ListPreference?>(getString(R.string.synthesis_language))?.apply {
            entries = displayLangArray.toTypedArray()
            entryValues = langArray.toTypedArray()
            setDefaultValue("en_US")
            // The summary shows the chosen entry's display name and falls back to a fixed
            // placeholder when nothing is selected.
            summaryProvider = Preference.SummaryProvider<ListPreference> { it?.entry ?: "HHHH" }
        }
    }

    private fun speakSampleText() {
        findPreference<EditTextPreference?>(getString(R.string.synthesis_sample))?.let {sp ->
            if (sp.text.isBlank()){
                return
            }
            // The saved language is applied before each sample so that the sample plays in the
            // selected voice.
            findPreference<ListPreference?>(getString(R.string.synthesis_language))?.let {
                ttsViewModel.tts.setLanguage(Utils.getLocale(it.value))
            }
            // Each slider change cuts off the previous sample.
            ttsViewModel.tts.speak(sp.text, TextToSpeech.QUEUE_FLUSH, Bundle(), null)
        }
    }
}
