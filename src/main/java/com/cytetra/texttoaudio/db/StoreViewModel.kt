/*
 * Gives the UI Store data that outlives configuration changes: reads pass through the repository
 * as LiveData, and updates run in the view model's coroutine scope, so they are cancelled when it
 * is cleared.
 */
package com.cytetra.texttoaudio.db

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoreViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: StoreRepository = StoreRepository(application)
    /**
     * Fetched once at construction, so every getAll caller shares the same LiveData.
     */
    private val allFeatures: LiveData<List<Store>> = repository.getAll()

    fun getAll(): LiveData<List<Store>> {
        return allFeatures
    }

    fun get(title: String): LiveData<Store> {
        return repository.get(title)
    }

    // Writes off the main thread
    fun update(store: Store) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.update(store)
        }
    }
}
