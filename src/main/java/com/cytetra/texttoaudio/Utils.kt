/*
 * Provides static helpers for file names and paths, audio duration, the current date, locale
 * parsing and time formatting. They sit in a companion object, so they are called as Utils.name.
 */
package com.cytetra.texttoaudio

import android.media.MediaMetadataRetriever
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Utils {
    companion object {
        fun getFileExtension(file: File): String {
            return file.extension
        }

        fun getFilename(file: File): String {
            // Drops only the last extension: "a.b.mp3" gives "a.b", and a name with no dot comes
            // back whole.
            return file.name.substringBeforeLast(".")
        }

        fun getFilePath(file: File): String {
            return file.absolutePath
        }

        fun getDurationInSecs(file: File): String{
            val audioPath: String = file.absolutePath
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(audioPath)
                // A missing duration entry counts as 0 ms, which formatMillisToSecs then shows as
                // "00:01".
                val millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
                return formatMillisToSecs(millis)
            } finally {
                // Frees the retriever's native resources, after an error too.
                retriever.release()
            }
        }

        fun getFormattedDate(pattern: String): String {
            val sdf = SimpleDateFormat(pattern)
            val calendar: Calendar = Calendar.getInstance()
            return sdf.format(calendar.time)
        }

        fun getLocale(localeStr: String): Locale {
            return if ('_' in localeStr) {
                val temp = localeStr.split('_')
                // Only the first two parts are used: "en_US" gives language en and country US.
                Locale(temp[0], temp[1])
            } else {
                Locale(localeStr)
            }
        }

        fun setLanguage(locale: Locale, ttsViewModel: TextToSpeechViewModel) {
            ttsViewModel.tts.language = locale
        }

        fun formatMillisToSecs(millis: Int, shouldReplaceZeros: Boolean = true): String {
            val secs: Int = millis / 1000
            val remainingSeconds: Int = secs % 60
            val minutes: Int = secs / 60

            val remainingSecondsStr: String = remainingSeconds.toString().padStart(2, '0')
            val minutesStr: String = minutes.toString().padStart(2, '0')

            // With the flag on, anything under one second shows as "00:01". For example, 999 ms
            // gives 0 secs and so "00:01", while 61500 ms gives 61 secs and so "01:01".
            return if (shouldReplaceZeros && minutes == 0 && remainingSeconds == 0) {
                "00:01"
            } else {
                "$minutesStr:$remainingSecondsStr"
            }
        }

    }
}
