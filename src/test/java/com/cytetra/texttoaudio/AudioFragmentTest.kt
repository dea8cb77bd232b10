/*
 * Drives the audio gallery and favorites pages through Robolectric: each test stores audio files
 * and their rows, then presses rows, popup menus, dialogs and swipes, and checks the list, the
 * files on disk, the page's MediaPlayer and the snackbar texts. Rows reach the screen only after a
 * background write, so store waits after each add until the list has grown by one. Row views are
 * taken only after the list is laid out, and popup menus are answered by calling their listener
 * directly. The player is read by reflection from AudioBaseFragment and, through strict, made to
 * fail on any call its state forbids.
 */
package com.cytetra.texttoaudio

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.lifecycle.ViewModelProvider
import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.ItemTouchHelper
import com.cytetra.texttoaudio.db.Audio
import com.cytetra.texttoaudio.db.AudioViewModel
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource
import java.io.File

class AudioFragmentTest : AppTest() {
    /**
     * Getters, not stored values: each use looks the fragment and its list up again, so after
     * rotate they reach the re-created page rather than the destroyed one.
     */
    private val gallery get() = fragment<AudioGalleryFragment>()
    private val list get() = rows(gallery)

    /** Stores audios as the app does: a file in the external files folder and its Audio row. */
    private fun store(vararg audios: Audio) {
        // A view model of the test's own, built from the application, separate from the ones the
        // pages hold; the pages still see its rows once they are written.
        val model = ViewModelProvider.AndroidViewModelFactory(activity.application).create(AudioViewModel::class.java)
        for (audio in audios) {
            // The file gets the name as its content so it exists on disk; the delete and rename
            // tests later check the file itself, not only the row.
            File(audio.path).writeText(audio.filename)
            // Registers a 3000 ms length for this path, so a player prepared on it succeeds and
            // reports that duration; the seek bar maximum checked later is this same 3000.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), ShadowMediaPlayer.MediaInfo(3000, 0))
            model.add(audio)
            // Waits for the count to reach this audio's place in the arguments plus one: storing
            // three audios waits for 1, then 2, then 3 rows.
            waitFor { list.adapter!!.itemCount == audios.indexOf(audio) + 1 }
        }
    }

    /**
     * The path is the external files folder plus name and ".mp3", so calling audio("a") again
     * later names the same file and gives a path to compare against.
     */
    private fun audio(name: String, duration: String = "00:03") =
        Audio(File(activity.getExternalFilesDir(null), "$name.mp3").path, filename = name, endTime = duration, extension = "mp3")

    /**
     * Goes through rowView, which lays the list out first, so the holder for row i exists before
     * its view is read.
     */
    private fun row(i: Int, f: AudioBaseFragment = gallery) = rowView(rows(f), i)

    /**
     * Filenames in adapter order, which is the order the screen shows from top to bottom.
     */
    private fun names(f: AudioBaseFragment = gallery) =
        (0 until rows(f).adapter!!.itemCount).map { (rows(f).adapter as AudioAdapter).getItemAt(it).filename }

    /**
     * Opens the row's popup with its menu button, then calls the popup's item listener with the
     * chosen item, since the shadow popup cannot be tapped.
     */
    private fun menu(i: Int, itemId: Int) {
        click(row(i), R.id.menu_btn)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        idle()
    }

    /**
     * Collects the text of every view carrying the snackbar text id anywhere under the window, so
     * checks ask whether a message is among them rather than equal to one.
     */
    private fun snackbars(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) texts += (v as TextView).text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /**
     * The field is declared on AudioBaseFragment, so the lookup is made on that class;
     * getDeclaredField on the page's own subclass would not find it.
     */
    private fun player(f: AudioBaseFragment = gallery) = AudioBaseFragment::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(f) as MediaPlayer

    /** As on a device, the players refuse each call that their state does not allow. */
    private fun strict(vararg pages: AudioBaseFragment) = pages.forEach {
        // With ASSERT the shadow player throws on a call its state does not allow, where by
        // default such a call passes silently.
        shadowOf(player(it)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT)
    }

    /**
     * The rename dialog lives in the gallery's child fragment manager under this tag; null once it
     * is dismissed.
     */
    private fun renameDialog() = gallery.childFragmentManager.findFragmentByTag("rename_dialog") as RenameDialog?

    @Test
    fun listsNewestFirstWithPlaceholderOnlyWhenEmpty() {
        val placeholder = gallery.requireView().findViewById<View>(R.id.placeholder_image)
        // With no rows the placeholder image shows; it hides as soon as one row exists.
        assertEquals(View.VISIBLE, placeholder.visibility)
        store(audio("first"), audio("second"))
        // "second" was stored last and is listed first, so the default order puts the newest row
        // on top.
        assertEquals(listOf("second", "first"), names())
        assertEquals(View.GONE, placeholder.visibility)
        assertEquals("00:03", row(0).findViewById<TextView>(R.id.end_time).text)
        // Neither audio was marked favorite, so the favorites page stays empty.
        assertEquals(emptyList<String>(), names(fragment<AudioFavoriteFragment>()))
    }

    @Test
    fun playPauseResumeSwitchSeekAndComplete() {
        store(audio("a"), audio("b"))
        // Row 1 holds "a", because the newest row, "b", sits at row 0.
        val toggleA = row(1).findViewById<ToggleButton>(R.id.play_pause_btn)
        toggleA.performClick(); idle()
        assertTrue(player().isPlaying)
        assertEquals(DataSource.toDataSource(audio("a").path), shadowOf(player()).dataSource)
        // Moves the main clock 1100 ms so the page's timed position updates run and the start time
        // reads "00:01".
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS)
        val seekBar = row(1).findViewById<SeekBar>(R.id.seekbar)
        // The seek bar maximum equals the 3000 ms registered for the file in store.
        assertEquals(3000, seekBar.max)
        assertEquals("00:01", row(1).findViewById<TextView>(R.id.start_time).text)
        // The same toggle pauses and then resumes the one player, keeping its source.
        toggleA.performClick(); idle()
        assertFalse(player().isPlaying)
        toggleA.performClick(); idle()
        assertTrue(player().isPlaying)
        // Another 1500 ms of playing: 1100 + 1500 gives about 2600 ms, shown in whole seconds as
        // "00:02", with the bar within 100 ms of the player.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(player().currentPosition - seekBar.progress < 100)
        assertEquals("00:02", row(1).findViewById<TextView>(R.id.start_time).text)
        // The recycler hands this row's holder to another row: it shows that row, not this play.
        val holder = list.findViewHolderForAdapterPosition(1) as AudioAdapter.AudioViewHolder
        (list.adapter as AudioAdapter).onBindViewHolder(holder, 0)
        // Bound to row 0, the holder shows neither checked play nor progress.
        assertFalse(toggleA.isChecked || seekBar.progress > 0)
        (list.adapter as AudioAdapter).onBindViewHolder(holder, 1)
        // Sends a user drag to 2000 ms; with fromUser true the page seeks the player there.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 2000, true)
        idle()
        assertEquals(2000, player().currentPosition)
        // Playing row 0 ("b") switches the player's source and unchecks the toggle of "a".
        row(0).findViewById<ToggleButton>(R.id.play_pause_btn).performClick(); idle()
        assertFalse(toggleA.isChecked)
        assertEquals(DataSource.toDataSource(audio("b").path), shadowOf(player()).dataSource)
        assertTrue(player().isPlaying)
        // 3500 ms passes beyond the 3000 ms of "b", so playback completes and its toggle is
        // unchecked again.
        ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertFalse(row(0).findViewById<ToggleButton>(R.id.play_pause_btn).isChecked)
        // The test expects the playing player to loop right after the commit, with no idle in
        // between.
        prefs.edit().putBoolean("audio_loop", true).commit()
        assertTrue(player().isLooping)
    }

    @Test
    fun deleteAsksThenRemovesFileAndRow() {
        store(audio("gone"))
        // Strict before playing, so stopping the player on deletion must use only calls valid in
        // its state.
        strict(gallery)
        click(row(0), R.id.play_pause_btn)
        menu(0, R.id.delete)
        // Declining keeps both the file and the playback running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(File(audio("gone").path).exists() && player().isPlaying)
        menu(0, R.id.delete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets timed callbacks run after the deletion while the player is still strict.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS)
        waitFor { list.adapter!!.itemCount == 0 }
        assertFalse(File(audio("gone").path).exists())
        // The list is empty again, the file is gone, and the count of removed items is reported.
        assertTrue("1 item removed" in snackbars())
    }

    @Test
    fun deleteReportsAFileThatCannotBeDeleted() {
        store(audio("kept"))
        // With the file already gone, the delete reports failure and the row stays in the list.
        File(audio("kept").path).delete()
        menu(0, R.id.delete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue("failed to delete item" in snackbars())
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun renameChecksTheNameThenRenamesFileAndRow() {
        store(audio("old"), audio("other"))
        // Row 1 is "old", since "other" was stored later and is listed first.
        menu(1, R.id.rename)
        val dialog = renameDialog()!!
        val field = dialog.requireView().findViewById<TextInputLayout>(R.id.textview)
        // Each case is refused with its own message: a blank name, a 31-character name, and the
        // name of a row that exists.
        for ((name, error) in listOf(" " to "file name required", "n".repeat(31) to "file name exceeds the limit",
                "other" to "name already exists")) {
            field.editText!!.setText(name)
            click(dialog.requireView(), R.id.done_btn)
            assertEquals(error, field.error)
        }
        field.editText!!.setText("new")
        click(dialog.requireView(), R.id.done_btn)
        // The renamed row keeps its place below "other", showing the new name.
        waitFor { names() == listOf("other", "new") }
        // The row's path changes along with its name, matching the renamed file on disk.
        assertEquals(audio("new").path, (list.adapter as AudioAdapter).getItemAt(1).path)
        assertTrue(File(audio("new").path).exists() && !File(audio("old").path).exists())
        assertTrue("1 item renamed" in snackbars())
        // A successful rename closes the dialog.
        assertNull(renameDialog())
        menu(0, R.id.rename)
        // Cancelling through the close button dismisses the dialog without renaming.
        click(renameDialog()!!.requireView(), R.id.cancel_x)
        assertNull(renameDialog())
    }

    @Test
    fun turningTheDeviceWhilePlayingKeepsTheRenameDialog() {
        store(audio("old"), audio("other"))
        // Starts "old" playing before the device turns.
        click(row(1), R.id.play_pause_btn)
        // Both pages' players are strict across the turn, so any invalid call made while the pages
        // are torn down and re-created fails the test.
        strict(gallery, fragment<AudioFavoriteFragment>())
        menu(1, R.id.rename)
        // The rename dialog is open when the device turns; it must come back from saved state
        // still tied to "old".
        rotate()
        // Runs timed callbacks once the pages have been re-created.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS)
        // The re-created list reloads both rows in the same order.
        waitFor { names() == listOf("other", "old") }
        renameDialog()!!.requireView().findViewById<TextInputLayout>(R.id.textview).editText!!.setText("new")
        click(renameDialog()!!.requireView(), R.id.done_btn)
        waitFor { names() == listOf("other", "new") }
    }

    @Test
    fun shareSendsAContentUriFromMenuAndDownloadButton() {
        // One audio, shared twice: once from its menu and once from its download button.
        store(audio("shared"))
        menu(0, R.id.share)
        click(row(0), R.id.download_btn)
        // Each action starts one chooser; the two are read back in the order they were started.
        for (chooser in listOf(shadowOf(activity).nextStartedActivity, shadowOf(activity).nextStartedActivity)) {
            // The chooser wraps a send intent that carries the audio as a stream.
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND to "audio/*", send.action to send.type)
            val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // A content URI from the app's file provider, ending in the file's own name, rather
            // than a path into the files folder.
            assertEquals("content://com.cytetra.texttoaudio.fileprovider/audios/shared.mp3", uri.toString())
            // The read grant lets the receiving app open the content URI.
            assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
    }

    @Test
    fun longPressAddsAndRemovesFavoritesOnlyWhenTheSettingIsOn() {
        store(audio("fav"))
        // With both favorite settings off, a long press changes nothing.
        row(0).performLongClick(); idle()
        assertEquals(emptyList<String>(), names(fragment<AudioFavoriteFragment>()))
        prefs.edit().putBoolean("favorite_add", true).putBoolean("favorite_remove", true).commit()
        row(0).performLongClick()
        waitFor { names(fragment<AudioFavoriteFragment>()) == listOf("fav") }
        assertTrue("1 item added to favorites" in snackbars())
        // A second long press on a favorite does not add it again but says it is already there.
        row(0).performLongClick(); idle()
        assertTrue("this item is already in favorites" in snackbars())
        // On the favorites page, a long press removes the row from that page.
        row(0, fragment<AudioFavoriteFragment>()).performLongClick()
        waitFor { names(fragment<AudioFavoriteFragment>()).isEmpty() }
    }

    @Test
    fun swipeDirectionsFollowTheSettingsAndASwipeDeletes() {
        store(audio("swiped"))
        // attachToRecyclerView adds the helper as the list's first item decoration, which is how
        // it is found here.
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        // The callback is private to ItemTouchHelper, so it is read by reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Lays the list out so the holder for row 0 exists.
        row(0)
        val holder = list.findViewHolderForAdapterPosition(0)!!
        // Writes both swipe settings, then asks the callback; the expected results show it reads
        // the settings again on each call.
        fun dirs(left: Boolean, right: Boolean): Int {
            prefs.edit().putBoolean("swipe_deletion_left", left).putBoolean("swipe_deletion_right", right).commit()
            return (callback as ItemTouchHelper.SimpleCallback).getSwipeDirs(list, holder)
        }
        // Neither setting gives no direction, each one alone gives its own side, and both give
        // left or right.
        assertEquals(listOf(0, ItemTouchHelper.LEFT, ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT),
            listOf(dirs(false, false), dirs(true, false), dirs(false, true), dirs(true, true)))
        // A swipe deletes at once, with no dialog: the row and its file are gone.
        callback.onSwiped(holder, ItemTouchHelper.LEFT)
        waitFor { list.adapter!!.itemCount == 0 }
        assertFalse(File(audio("swiped").path).exists())
    }

    @Test
    fun changingSortSettingsResortsTheList() {
        // Durations are b 9 s, c 1 s, a 5 s; newest first they show as a, c, b.
        store(audio("b", "00:09"), audio("c", "00:01"), audio("a", "00:05"))
        val settings = fragment<SettingsFragment>()
        settings.findPreference<ListPreference>("audio_sort_by")!!.value = "filename"
        // By filename, ascending: a, b, c, with no idle needed for the list to resort.
        assertEquals(listOf("a", "b", "c"), names())
        settings.findPreference<SwitchPreferenceCompat>("audio_sorting_order")!!.isChecked = false
        // With the order switch off the same key runs descending: c, b, a.
        assertEquals(listOf("c", "b", "a"), names())
        settings.findPreference<ListPreference>("audio_sort_by")!!.value = "duration"
        // By duration, still descending: b (9 s), a (5 s), c (1 s).
        assertEquals(listOf("b", "a", "c"), names())
    }
}
