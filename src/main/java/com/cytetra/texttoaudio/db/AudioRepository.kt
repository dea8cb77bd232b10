/*
 * Passes reads and writes from the view model to AudioDao on the shared AppDatabase singleton.
 */
package com.cytetra.texttoaudio.db

import android.app.Application
import androidx.lifecycle.LiveData

class AudioRepository(application: Application) {

    private val allAudios: LiveData<List<Audio>>
    private val db: AppDatabase = AppDatabase(application)
    private val audioDao: AudioDao = db.getAudioDao()

    fun getAll(): LiveData<List<Audio>> {
        return allAudios
    }

    /**
     * Asks the DAO on every call, so each call returns a new LiveData, unlike getAll, which
     * returns the one made in init.
     */
    fun getFavorites(): LiveData<List<Audio>> {
        return audioDao.getFavorites()
    }

    suspend fun add(audio: Audio) {
        audioDao.add(audio)
    }

    suspend fun delete(audio: Audio) {
        audioDao.delete(audio)
    }

    suspend fun update(audio: Audio) {
        audioDao.update(audio)
    }

    /**
     * Runs after db and audioDao are set, because Kotlin runs initializers in declaration order.
     */
    init {
        allAudios = audioDao.getAll()
    }
}
