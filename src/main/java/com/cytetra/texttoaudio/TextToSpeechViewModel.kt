/*
 * Holds one TextToSpeech engine, created with this view model as its init listener.
 * TTSInitialization turns true only when the engine reports SUCCESS and stays false otherwise.
 * onCleared stops speech and shuts the engine down.
 */
package com.cytetra.texttoaudio

import android.app.Application
import android.speech.tts.TextToSpeech
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class TextToSpeechViewModel(application: Application): AndroidViewModel(application), TextToSpeech.OnInitListener {
    val tts: TextToSpeech =  TextToSpeech(application, this)

    override fun onInit(status: Int) {
        if(status == TextToSpeech.SUCCESS) {
            isTTSInitialized.value = true
        }
    }

    private val isTTSInitialized = MutableLiveData<Boolean>(false)

    val TTSInitialization: LiveData<Boolean>
        get() = isTTSInitialized

    override fun onCleared() {
        super.onCleared()
        tts.stop()
        tts.shutdown()
    }

}
