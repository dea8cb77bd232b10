/*
 * Room table row for one store entry, with the title as its unique key.
 */
package com.cytetra.texttoaudio.db

import androidx.room.Entity

@Entity(primaryKeys = ["title"])
data class Store(
    val title: String,
    val description: String,
    val icon: Int,
    var isAdded: Boolean = false,
)
