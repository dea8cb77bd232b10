/*
 * Passes Store reads and writes straight through to the DAO from the app database, adding no
 * caching or logic of its own.
 */
package com.cytetra.texttoaudio.db

import android.app.Application
import androidx.lifecycle.LiveData

class StoreRepository(application: Application) {
    private val db: AppDatabase = AppDatabase(application)

    private val storeDao: StoreDao = db.getStoreDao()

    fun getAll(): LiveData<List<Store>> {
        return storeDao.getAll()
    }

    fun get(title: String): LiveData<Store> {
        return storeDao.get(title)
    }

    /**
     * Suspends, so callers must run it inside a coroutine.
     */
    suspend fun update(store: Store) {
        storeDao.update(store)
    }
}
