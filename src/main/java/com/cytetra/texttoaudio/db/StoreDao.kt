/*
 * Room data access for Store rows: reads return LiveData that Room refreshes when the table
 * changes, and writes are suspend functions that must be called from a coroutine.
 */
package com.cytetra.texttoaudio.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface StoreDao {
    @Query("SELECT * FROM Store")
    fun getAll(): LiveData<List<Store>>

    @Query("SELECT * FROM Store WHERE title=:title")
    fun get(title: String): LiveData<Store>

    /**
     * REPLACE overwrites any existing row with the same title.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(store: Store)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(store: Store)
}
