/*
 * Room entity for one saved audio: its location, start and end times, creation date and time, file
 * name, extension and favorite flag, stored in table audio.
 */
package com.cytetra.texttoaudio.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cytetra.texttoaudio.Utils

@Entity(tableName = "audio")
data class Audio(
    @ColumnInfo(name = "lieu")
    var path: String = "",

    @ColumnInfo(name = "start_time")
    var startTime: String = "00:00",

    @ColumnInfo(name = "end_time")
    val endTime: String = "00:00",

    @ColumnInfo(name = "date")
    val date: String = Utils.getFormattedDate("yyyy-MM-dd"),

    @ColumnInfo(name = "time")
    val time: String = Utils.getFormattedDate("h:mm a"),

    @ColumnInfo(name = "filename")
    var filename: String = "Unnamed",

    @ColumnInfo(name = "extension")
    val extension: String = "mp3",

    @ColumnInfo(name = "isFav")
    var isFavorite: Boolean = false
) {
    /**
     * Declared in the class body, so it is left out of the data class equals, hashCode and copy;
     * null until Room inserts the row and SQLite assigns an id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
}
