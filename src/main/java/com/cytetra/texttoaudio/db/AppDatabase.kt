/*
 * Room database for the Store and Audio tables, built once per process through invoke with
 * double-checked locking. invoke attaches a creation callback that seeds five Store rows on a
 * background coroutine the first time the database file is created. The callback reads the same
 * singleton field that invoke assigns, so seeding depends on that field already being set when
 * Room creates the file. The DAO getters are the only way other classes reach the tables.
 */
package com.cytetra.texttoaudio.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cytetra.texttoaudio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Version 1 with no migrations given to the builder; the schema is not exported to a file.
 */
@Database(entities = [Store::class, Audio::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getStoreDao(): StoreDao
    abstract fun getAudioDao(): AudioDao

    companion object {

        /**
         * Volatile so a value written inside the synchronized block is seen by threads doing the
         * first, unlocked null check in invoke.
         */
        @Volatile
        private var instance: AppDatabase? = null

        // Fills the store with its items when the database is first created
        private val callback = object : RoomDatabase.Callback() {
            // Runs only when the database file is first created, not on later opens, so the seed
            // rows are inserted once unless the app data is cleared.
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)

                // Room opens the database lazily on first DAO use, after invoke has stored
                // instance; if instance were still null here, no rows would be added.
                instance?.let {
                    val storeDao = it.getStoreDao()
                    // The inserts run after onCreate returns, so a query made right after creation
                    // may see none or only some of the seed rows.
                    GlobalScope.launch(Dispatchers.IO) {
                        storeDao.add(
                            Store(
                                "File opener",
                                "Enable reading text from files",
                                R.drawable.ic_store_file_opener
                            )
                        )
                        storeDao.add(
                            Store(
                                "Swipe gestures",
                                "Enable swipe gestures for deleting audios",
                                R.drawable.ic_store_swipe_gestures
                            )
                        )
                        storeDao.add(
                            Store(
                                "Favorite clicks",
                                "If added, you can remove and add favorite audios by long clicks",
                                R.drawable.ic_store_favorite_clicks
                            )
                        )
                        storeDao.add(
                            Store(
                                "Editor mode",
                                "if added you can enter fullscreen editor mode by a long click on Home edit text",
                                R.drawable.ic_store_editor_mode
                            )
                        )
                        storeDao.add(
                            Store(
                                "Speech recognizer",
                                "Turns spoken words into text",
                                R.drawable.ic_store_speech_recognition
                            )
                        )
                    }
                }
            }
        }

        operator fun invoke(context: Context): AppDatabase {
            // The null check is done again inside the lock, so of two threads that both see null
            // only the first builds a database.
            if (instance == null) {
                synchronized(this) {
                    // Uses the application context so the singleton keeps no Activity alive;
                    // "audio_database" is the database file name.
                    instance = instance ?: Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "audio_database"
                    )
                        .addCallback(callback)
                        .build()
                }
            }
            // Not null here, because the block above assigns it whenever it was null.
            return instance!!
        }
    }
}
