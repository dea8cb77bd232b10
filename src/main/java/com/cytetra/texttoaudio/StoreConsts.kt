/*
 * Holds fixed feature-name strings in a companion object, used without an instance.
 */
package com.cytetra.texttoaudio

class StoreConsts {
    companion object {
        const val SWIPE_GESTURES = "Swipe gestures"
        const val SPEECH_RECOGNIZER = "Speech recognizer"
        const val EDITOR_MODE = "Editor mode"
        const val FILE_OPENER = "File opener"
        const val FAVORITE_CLICKS = "Favorite clicks"
    }
}
