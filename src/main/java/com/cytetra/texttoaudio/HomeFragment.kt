/*
 * Runs the home screen, where text is typed in or filled from the clipboard, a text file, speech
 * recognition or a separate editor activity, and is then turned into an audio file by the
 * text-to-speech engine held in TextToSpeechViewModel. The convert button checks the engine,
 * language and length, applies pitch and rate, and opens a FilenameDialog. That dialog calls back
 * through generate or create, which set the shared file and isFavorite fields and start synthesis.
 * The Utterance listener then shows a progress dialog and, when synthesis finishes, stores the
 * file's details through AudioViewModel. Stored flags from StoreViewModel enable the file, speech
 * and editor features, and a preference listener keeps the text size current while the fragment is
 * started.
 */
package com.cytetra.texttoaudio

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.speech.tts.TextToSpeech.Engine
import android.speech.tts.UtteranceProgressListener
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.cytetra.texttoaudio.db.Audio
import com.cytetra.texttoaudio.db.AudioViewModel
import com.cytetra.texttoaudio.db.StoreViewModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.File
import java.util.Locale
import java.util.UUID

class HomeFragment : Fragment(R.layout.fragment_home), SharedPreferences.OnSharedPreferenceChangeListener,
    FilenameDialog.Communicator {

    private lateinit var ttsViewModel: TextToSpeechViewModel
    private lateinit var audioViewModel: AudioViewModel
    private lateinit var storeViewModel: StoreViewModel
    /**
     * Mirrors the view model's initialization LiveData; the convert button refuses to synthesize
     * until this is true.
     */
    private var isTTSInitialized = false
    private lateinit var sharedPrefs: SharedPreferences
    /**
     * Set by the convert button before the filename dialog opens, and read later by generate or
     * create once the dialog answers.
     */
    private var synthesisText = ""
    /**
     * Assigned by generate or create before synthesis starts, and read by Utterance.onDone to know
     * which finished file to record.
     */
    private lateinit var file: File
    /**
     * Kept as a string because the text size preference is stored as a string and parsed with
     * toFloat.
     */
    private val defaultTextSize = "20"
    /**
     * Set from the dialog's choice and read by writeToDataBase when the finished file is recorded.
     */
    private var isFavorite = false
    /**
     * Stays null until a load succeeds and is reset to null when a load fails, so callers use the
     * safe call before show.
     */
    var mInterstitialAd: InterstitialAd? = null

    private lateinit var mAdView: AdView
    private lateinit var adRequest: AdRequest
    lateinit var editText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here, before onViewCreated and onStart read it.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)

    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Gets the ad view defined in layout.
        adRequest = AdRequest.Builder().build()
        mAdView = v.findViewById(R.id.adView)

        mAdView.loadAd(adRequest)

        loadInterstitialAd()

        // Calling the factory's create directly builds a new instance each time the view is
        // created, instead of one kept by the fragment's ViewModelStore.
        storeViewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
            .create(StoreViewModel::class.java)

        // A null record leaves the button as the layout defines it; otherwise the stored isAdded
        // flag decides whether the button works.
        storeViewModel.get(StoreConsts.FILE_OPENER).observe(viewLifecycleOwner, { store ->
            if(store != null)
                v.findViewById<ImageButton>(R.id.file_btn).isEnabled = store.isAdded
        })

        storeViewModel.get(StoreConsts.SPEECH_RECOGNIZER).observe(viewLifecycleOwner, { store ->
            if(store != null)
                v.findViewById<ImageButton>(R.id.recognition_btn).isEnabled = store.isAdded
        })

        audioViewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
            .create(AudioViewModel::class.java)

        ttsViewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
            .create(TextToSpeechViewModel::class.java)

        // On the first initialization after install, language data is checked once, and the stored
        // flag stops this from running again.
        ttsViewModel.TTSInitialization.observe(viewLifecycleOwner, { isInit ->
            this.isTTSInitialized = isInit
            if (isTTSInitialized){
                if (sharedPrefs.getBoolean("firstAppInstall", true))
                {
                    downloadLangData()
                    sharedPrefs.edit().putBoolean("firstAppInstall", false).apply()
                }
            }
        })

        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        editText = v.findViewById(R.id.editText)

        // A stored value of "20" gives 20sp, which matches the default.
        val textSize = getPref(R.string.text_size, defaultTextSize).toFloat()
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

        // The long-press editor is installed only when this stored flag is present and added;
        // otherwise long presses keep their default behavior.
        storeViewModel.get(StoreConsts.EDITOR_MODE).observe(viewLifecycleOwner, { store ->
            if(store != null && store.isAdded)
                editText.setOnLongClickListener(object : View.OnLongClickListener{
                    override fun onLongClick(v: View?): Boolean {

                        // A new load only replaces mInterstitialAd when its callback runs, so the
                        // show below uses an ad left by an earlier load, if there is one.
                        loadInterstitialAd()

                        // Returning false leaves the event unconsumed.
                        v ?: return false

                        mInterstitialAd?.show(requireActivity())

                        val startEditor = Intent(activity, EditorActivity::class.java)
                        // The current text and size go to the editor, and the startEditor launcher
                        // puts the edited text back.
                        startEditor.putExtra("text", editText.text.toString())
                        startEditor.putExtra("text_size", getPref(R.string.text_size, defaultTextSize).toFloat())
                        this@HomeFragment.startEditor.launch(startEditor)
                        return true
                    }

                })
        })

        val pasteBtn = v.findViewById<ImageButton>(R.id.paste_btn)
        // This is checked once, when the view is created; the copy button turns pasting back on
        // after it fills the clipboard.
        if(!clipboard.hasPrimaryClip())
            pasteBtn.isEnabled = false

        pasteBtn.setOnClickListener {
            // Reads only the first clip item; an empty clipboard or a clip without text adds nothing.
            val pasteClip = clipboard.primaryClip?.getItemAt(0)
            // The clip is appended to the existing text rather than replacing it.
            editText.setText("${editText.text}${pasteClip?.text ?: ""}")

            Toast.makeText(activity, "Pasted", Toast.LENGTH_LONG).show()
        }

        val copyBtn = v.findViewById<ImageButton>(R.id.copy_btn)
        copyBtn.setOnClickListener {
            val string = editText.text.toString()
            // Empty text is not copied, so the clipboard and the paste button stay as they were.
            if (string.isNotEmpty()){
                clipboard.setPrimaryClip(ClipData.newPlainText("text",string))
                pasteBtn.isEnabled = true
                Toast.makeText(activity, "Copied", Toast.LENGTH_LONG).show()
            }
        }

        val clearBtn = v.findViewById<ImageButton>(R.id.clear_btn)
        clearBtn.setOnClickListener {
            editText.setText("")
            Toast.makeText(activity, "Cleared", Toast.LENGTH_LONG).show()
        }

        val fileBtn = v.findViewById<ImageButton>(R.id.file_btn)
        fileBtn.setOnClickListener {
            loadInterstitialAd()
            // The file picker opens whether or not an ad was ready to show.
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(requireActivity())
            }
            fileOpener.launch("text/plain")
        }

        val recognitionBtn = v.findViewById<ImageButton>(R.id.recognition_btn)
        recognitionBtn.setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // The synthesis language preference, "en_US" by default, also sets the recognition
            // language.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getPref(R.string.synthesis_language,"en_US"))
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech To Text")
            registerRecognizer.launch(intent)
        }

        val convertBtn = v.findViewById<ImageButton>(R.id.convert_btn)

        convertBtn.setOnClickListener {
            if (isTTSInitialized) {
                // A new listener for each press replaces the previous one on the shared engine, so
                // its progress dialog belongs to this run.
                val utteranceProgressListener = Utterance()
                ttsViewModel.tts.setOnUtteranceProgressListener(utteranceProgressListener)
                val text = editText.text.toString()
                if (text.isNotEmpty()){
                    // Prefix and suffix come from preferences and default to empty strings, so
                    // they count toward the length limit checked next.
                    synthesisText = getPref(R.string.text_prepended) + text + getPref(R.string.text_appended)
                    if (!exceedsEngineMaxLength(synthesisText)) {
                        val lang = getPref(R.string.synthesis_language,"en_US")
                        val loc = Utils.getLocale(lang)
                        val res = ttsViewModel.tts.isLanguageAvailable(loc)

                        // Any other availability code goes to the error dialog below.
                        if (res == TextToSpeech.LANG_AVAILABLE || res == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            Utils.setLanguage(loc, ttsViewModel)
                            // Slider values are divided by 50, so the default 50 gives normal
                            // pitch 1.0 and a value of 75 gives 1.5; the rate below works the same
                            // way.
                            val pitch = getPref(R.string.synthesis_pitch,50).toFloat()/50
                            ttsViewModel.tts.setPitch(pitch)
                            val rate = getPref(R.string.synthesis_rate,50).toFloat()/50
                            ttsViewModel.tts.setSpeechRate(rate)
                            // The dialog cannot be dismissed by tapping outside it, so it closes
                            // only through cancel, generate or create.
                            val filenameDialog = FilenameDialog(this)
                            filenameDialog.isCancelable = false
                            filenameDialog.show(parentFragmentManager, "File name dialog")
                        } else
                            AlertDialog.Builder(requireContext()).setCancelable(false).setTitle("Error")
                                .setMessage("please restart the app! the Engine is not responding")
                                .setPositiveButton("dismiss"){ dialog, _ ->
                                    dialog?.dismiss()
                                }.show()

                    } else
                        showDialog()

                } else
                    Toast.makeText(activity, "can not synthesize empty text ", Toast.LENGTH_LONG).show()


            } else
                AlertDialog.Builder(requireContext()).setCancelable(false).setTitle("Error")
                    .setMessage("TextToSpeech engine has not been initialized yet")
                    .setPositiveButton("Understood"){ dialog, _ ->
                        dialog?.dismiss()
                    }.show()

        }

        val shareBtn = v.findViewById<ImageButton>(R.id.share_btn)

        shareBtn.setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND

                type = "text/plain"

                putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${activity?.packageName}")

            }

            val shareIntent = Intent.createChooser(sendIntent, "Share via...")
            startActivity(shareIntent)
        }

        val rateBtn = v.findViewById<ImageButton>(R.id.rate_btn)

        rateBtn.setOnClickListener {
            val uri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=${activity?.packageName}")
            val goRateIntent: Intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(goRateIntent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Changes are received only between onStart and onStop; onViewCreated reads the text size
        // again in any case.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key != null && sharedPreferences != null) {
            // Only the text size key is handled; every other preference change is ignored.
            if(key == getString(R.string.text_size)) {
                val textSize = sharedPreferences.getString(getString(R.string.text_size),defaultTextSize)?.toFloat()
                if (textSize != null)
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            }
        }
    }

    override fun cancel(dialog: FilenameDialog) {
        dialog.dismiss()
    }

    /**
     * A random UUID name is used, so no clash check is made, unlike in create.
     */
    override fun generate(dialog: FilenameDialog, isFavorite: Boolean) {
        val filename = UUID.randomUUID().toString()
        file = getFile(filename)
        synthesize(synthesisText, file)
        this.isFavorite = isFavorite
        dialog.dismiss()
    }

    /**
     * When the name is taken, the error callback gets the message, the dialog stays open and
     * nothing is synthesized.
     */
    override fun create(filename: String, dialog: FilenameDialog, isFavorite: Boolean, error: (String) -> Unit) {
        file = getFile(filename)
        if (file.exists())
            return error("name already exists")
        synthesize(synthesisText, file)
        this.isFavorite = isFavorite
        dialog.dismiss()
    }

    private fun synthesize(text: String, file: File) {
        // Progress for utterance ID "file" goes to the Utterance listener set by the convert
        // button.
        ttsViewModel.tts.synthesizeToFile(text, Bundle(), file, "file")
    }

    /**
     * Called from onDone, so the duration is read from the finished file.
     */
    private fun writeToDataBase(file: File) {
        val filename = Utils.getFilename(file)
        val format = Utils.getFileExtension(file)
        val path = Utils.getFilePath(file)
        val duration = Utils.getDurationInSecs(file)

        audioViewModel.add(Audio(path, filename = filename, extension = format, endTime = duration, isFavorite = isFavorite))
    }

    /**
     * The engine calls these methods off the main thread, so dialog work is posted with
     * runOnUiThread; the progress dialog is built when the listener is created.
     */
    inner class Utterance: UtteranceProgressListener(){
        private val progressBar = AlertDialog.Builder(activity)
            .setView(R.layout.progressbar_dialog)
            .setCancelable(false)
            .create()

        override fun onStart(utteranceId: String?) {
            activity?.runOnUiThread{ progressBar.show() }
        }

        override fun onDone(utteranceId: String?) {
            activity?.runOnUiThread{ progressBar.dismiss() }
            // The database record is added on the engine's callback thread, after the dismiss has
            // been posted.
            writeToDataBase(file)
        }

        override fun onError(utteranceId: String?) {
            activity?.runOnUiThread {
                progressBar.dismiss()
                AlertDialog.Builder(requireContext()).setTitle("Error")
                    .setMessage("An error occurred while synthesizing")
                    .setPositiveButton("Understood"){ dialog, _ ->
                        dialog?.dismiss()
                    }.show()
            }

        }
    }

    /**
     * The file goes in the app's external files directory and its name joins the name and the
     * format preference; "notes" with format "wav" gives notes.wav, and with no format set the
     * name ends in a dot.
     */
    private fun getFile(filename: String): File{
        val format = getPref(R.string.audio_format)
        return File(activity?.getExternalFilesDir(null), "$filename.$format")
    }

    private fun showDialog(){
        AlertDialog.Builder(activity)
            .setNeutralButton("Understand"){ dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .setTitle("Alert")
            .setMessage("exceeded the limit")
            .show()
    }

    private fun exceedsEngineMaxLength(text: String): Boolean {
        // Text exactly at the engine's maximum input length is still accepted; only longer text is
        // refused.
        return text.length > TextToSpeech.getMaxSpeechInputLength()
    }

    private fun getPref(resId: Int, default: String = ""): String {
        // The resource ID is resolved to the preference key string first.
        return sharedPrefs.getString(getString(resId),default) ?: "getPref fun failed"
    }

    private fun getPref(resId: Int, default: Int): Int {
        // Integer preferences feed the pitch and rate values that the convert button scales.
        return sharedPrefs.getInt(getString(resId), default)
    }

    /**
     * English (US) is set first, and then the engine's data check activity is launched; its result
     * is ignored by downloadLanguageData.
     */
    private fun downloadLangData() {
        val loc = Locale("en", "US")
        Utils.setLanguage(loc, ttsViewModel)
        val intent = Intent(Engine.ACTION_CHECK_TTS_DATA)
        downloadLanguageData.launch(intent)
    }

    /**
     * Only the first and most likely match is appended; a cancelled result carries no data, so
     * nothing changes.
     */
    private val registerRecognizer = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()){ result ->
        val matches = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
        if (matches != null)
            editText.append(matches[0])
    }

    /**
     * The editor's returned text replaces the whole field, and a result without data sets null,
     * which clears it.
     */
    val startEditor = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
        editText.setText(result.data?.getStringExtra("text"))
    }

    /**
     * Launched with "text/plain"; a cancelled pick returns a null Uri and leaves the text
     * unchanged.
     */
    private val fileOpener = registerForActivityResult(ActivityResultContracts.GetContent()){ uri: Uri? ->
        if (uri != null) {
            val inputStream = activity?.contentResolver?.openInputStream(uri)
            // The whole text is read at once, line breaks included.
            editText.setText(inputStream?.bufferedReader()?.use { it.readText() } ?: "")
        }
    }

    private val downloadLanguageData = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result -> }

    /**
     * Each call starts a new asynchronous load, and its outcome only updates mInterstitialAd when
     * the callback runs.
     */
    fun loadInterstitialAd() {
        InterstitialAd.load(requireContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Handle the error
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                //get the loaded ad into your local object.
                mInterstitialAd = interstitialAd
                // The full-screen callbacks leave mInterstitialAd as it is after showing or
                // dismissal.
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.

                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                        // Called when fullscreen content failed to show.
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                    }
                }


            }
        })
    }
}
