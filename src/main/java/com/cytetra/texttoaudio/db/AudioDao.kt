/*
 * Room data access for the audio table: suspend writes and LiveData reads of all rows or only
 * favorites.
 */
package com.cytetra.texttoaudio.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AudioDao {
    /**
     * With REPLACE, an Audio whose id matches an existing row overwrites that row; a null id
     * inserts a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(audio: Audio)

    @Delete
    suspend fun delete(audio: Audio)

    @Update
    suspend fun update(audio: Audio)

    /**
     * Highest id first, so the newest audios come first; the LiveData emits again whenever the
     * table changes.
     */
    @Query("SELECT * FROM audio ORDER BY id DESC")
    fun getAll(): LiveData<List<Audio>>

    /**
     * Room stores the Boolean as 1 or 0, so this matches favorites.
     */
    @Query("SELECT * FROM audio WHERE isFav == 1 ORDER BY id DESC")
    fun getFavorites(): LiveData<List<Audio>>
}
