/*
 * View model that exposes audio lists as LiveData and runs writes through AudioRepository on
 * background coroutines.
 */
package com.cytetra.texttoaudio.db

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioViewModel(application: Application) : AndroidViewModel(application) {
    private val repo: AudioRepository
    val all: LiveData<List<Audio>>

    /**
     * Each read of this property returns a new LiveData from the DAO.
     */
    val favorites: LiveData<List<Audio>>
        get() = repo.getFavorites()

    /**
     * Launched on viewModelScope with the IO dispatcher, so the call returns before the write
     * finishes and pending work is cancelled when the view model is cleared.
     */
    fun add(audio: Audio) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.add(audio)
        }
    }

    fun delete(audio: Audio) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.delete(audio)
        }
    }

    fun update(audio: Audio) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.update(audio)
        }
    }

    /**
     * Builds the repository before reading all, since all comes from it.
     */
    init {
        repo = AudioRepository(application)
        all = repo.getAll()
    }
}
