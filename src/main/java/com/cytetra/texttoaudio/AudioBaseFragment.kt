/*
 * Lists stored audio files in a RecyclerView and plays the tapped row through one MediaPlayer
 * owned by the fragment, tracking where playback stands in mediaState. Row actions come back
 * through the adapter's item handler: play or pause, seek, long-press favorites, a popup menu for
 * delete, share and rename, and swipe-to-delete whose allowed directions are read from shared
 * preferences. A main-thread Handler drives the seek bar and elapsed-time loops. Every stop of
 * those loops clears all of the handler's pending work at once. Preference changes for looping and
 * sorting are applied while the fragment is started.
 */
package com.cytetra.texttoaudio

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytetra.texttoaudio.db.Audio
import com.cytetra.texttoaudio.db.AudioViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.util.Collections

/**
 * Open base whose long-press behaviour depends on whether the running instance is an
 * AudioGalleryFragment or an AudioFavoriteFragment; it also answers the rename dialog through done
 * and cancel.
 */
open class AudioBaseFragment:Fragment() , RenameDialog.Communicator, AudioAdapter.AudioItemHandler,
    SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Playback states held in mediaState; they are only compared for equality, never ordered.
     */
    companion object{
        private const val PAUSED = 0
        private const val COMPLETED = 1
        private const val STARTED = 2
        private const val PREPARING = 3
        private const val SWITCHED = 6
        private const val UNINITIALIZED = 5
    }
    private lateinit var mAdView : AdView
    /**
     * Created once per fragment and reused for every row; a new source is loaded only after reset,
     * or on a fresh player.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Runs the seek bar and elapsed-time loops on the main thread;
     * removeCallbacksAndMessages(null) drops every pending runnable, ending both loops together.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var sharedPrefs: SharedPreferences
    /**
     * getUriForFile resolves shared files against the FileProvider registered under this
     * authority.
     */
    private val authorities = "com.cytetra.texttoaudio.fileprovider"
    /**
     * Starts as UNINITIALIZED so the first play tap sets a data source on the untouched player.
     */
    private var mediaState = UNINITIALIZED

    /**
     * Protected so subclasses can observe data and fill the adapter after onViewCreated has set
     * these.
     */
    protected lateinit var audioViewModel: AudioViewModel
    protected lateinit var audioAdapter : AudioAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        )

        // The loop preference is read here for the initial state, and again on each prepare and on
        // each change while started.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val shouldLoop = sharedPrefs.getBoolean(getString(R.string.audio_loop), false)
        mediaPlayer.isLooping = shouldLoop
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_audio_base, container, false)

        mAdView = view.findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.audioRecyclerview)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Swipe directions are chosen per gesture by getSwipeDirs, so toggling the swipe
        // preferences takes effect without reattaching.
        val callback = simpleCallback()
        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)

        audioAdapter = AudioAdapter()
        audioAdapter.setListener(this)
        recyclerView.adapter =  audioAdapter

        // Built straight from the factory's create, outside any ViewModelStore, each time the view
        // is created.
        audioViewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity()
            .application).create(AudioViewModel::class.java)
    }

    /**
     * Listeners are replaced on every tap. A change of row is folded into SWITCHED before
     * dispatch. Example: row 2 is STARTED and row 4 is tapped. 4 != 2 gives SWITCHED and
     * completed(true), then the SWITCHED branch resets, loads row 4 and prepares it. PREPARING has
     * no branch, so a tap in that state only updates the listeners.
     */
    override fun onPlayAudio(
        position: Int,
        oldPosition : Int,
        seekBar: SeekBar,
        startTime: TextView,
        completed : (show : Boolean) -> Unit
    ) {
        // Once the source is prepared, playback starts, both update loops begin, and the state
        // becomes STARTED.
        mediaPlayer.setOnPreparedListener {
            mediaPlayer.start()
            updateSeekBar(seekBar)
            updateStartTime(startTime)
            setState(STARTED)

            val shouldLoop = sharedPrefs.getBoolean(getString(R.string.audio_loop), false)
            mediaPlayer.isLooping = shouldLoop
        }

        // COMPLETED makes the next tap reload the row from scratch; the loops keep ticking for one
        // more second before the clear.
        mediaPlayer.setOnCompletionListener {
            setState(COMPLETED)
            handler.postDelayed({
                handler.removeCallbacksAndMessages(null)
            }, 1000L)
            completed(false)
        }

        if(position != oldPosition){
            setState(SWITCHED)
            completed(true)
        }

        when(mediaState){
            UNINITIALIZED ->{
                // A never-used player is already idle, so no reset is needed before setDataSource.
                mediaPlayer.setDataSource(audioAdapter.getItemAt(position).path)
                mediaPlayer.prepare()
                setState(PREPARING)
            }
            STARTED ->{
                mediaPlayer.pause()
                setState(PAUSED)
                // The clear is posted rather than run now, so the loops keep ticking for up to a
                // second after the pause.
                handler.postDelayed({
                    handler.removeCallbacksAndMessages(null)
                }, 1000L)
            }
            PAUSED -> {
                mediaPlayer.start()
                setState(STARTED)
                // The clear that the pause posted would otherwise end the loops started here.
                handler.removeCallbacksAndMessages(null)
                updateStartTime(startTime)
                updateSeekBar(seekBar)
            }
            SWITCHED,
            COMPLETED -> {
                // reset returns the player to the idle state, the only one in which setDataSource
                // is accepted.
                mediaPlayer.reset()
                mediaPlayer.setDataSource(audioAdapter.getItemAt(position).path)
                mediaPlayer.prepare()
                setState(PREPARING)

                // Ends the previous row's loops; the prepared listener starts fresh ones bound to
                // the new seek bar and text view.
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    override fun onMenuClick(view: View, position: Int) {
        val menu = PopupMenu(activity, view)
        menu.inflate(R.menu.audio_menu)
        menu.setOnMenuItemClickListener { item ->
            when(item?.itemId){
                R.id.delete ->{
                    showDeleteFileDialog {
                        // Once the user confirms, the player is reset only if it is playing, and
                        // its update loops end with it. Moving to UNINITIALIZED makes the next tap
                        // load a data source from scratch.
                        if(mediaPlayer.isPlaying){
                            mediaPlayer.reset()
                            setState(UNINITIALIZED)
                            handler.removeCallbacksAndMessages(null)
                        }
                        // Looked up only after confirmation, by the position captured when the
                        // menu opened.
                        val toBeDeleted = audioAdapter.getItemAt(position)
                        // The database row is removed only when the file itself was deleted.
                        if(deleteFile(toBeDeleted)){
                            audioViewModel.delete(toBeDeleted)
                            Snackbar.make(
                                view.rootView,
                                "1 item removed",
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }else{
                            Snackbar.make(
                                view.rootView,
                                "failed to delete item",
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    }
                    true
                }
                R.id.share -> {

                    // Shared as a content URI with a read grant, so the receiving app reads the
                    // file through the provider, not by its path.
                    val uri = FileProvider.getUriForFile(
                        requireActivity(),
                        authorities,
                        File(audioAdapter.getItemAt(position).path)
                    )

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.type = "audio/*"
                    startActivity(Intent.createChooser(shareIntent, "sharing..."))
                    true
                }
                R.id.rename ->{
                    // A non-cancelable dialog, so it closes only through done or cancel below.
                    val renameDialog = RenameDialog(this@AudioBaseFragment, position)
                    renameDialog.show(childFragmentManager, "rename_dialog")
                    renameDialog.isCancelable = false
                    true
                }
                else ->{
                    // Returning false leaves unknown menu items unhandled.
                    false
                }
            }
        }
        menu.show()
    }

    /**
     * Same share flow as the popup menu's share item, reached directly from the row.
     */
    override fun onShare(position: Int) {
        val uri = FileProvider.getUriForFile(
            requireActivity(),
            authorities,
            File(audioAdapter.getItemAt(position).path)
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "audio/*"
        startActivity(Intent.createChooser(shareIntent, "sharing..."))
    }

    /**
     * Seeking applies only to the row loaded in the player. Dragging another row's bar (position 3
     * while oldPosition is 1) changes nothing.
     */
    override fun onProgressChanged(progress: Int, position: Int, oldPosition: Int) {
        if(position == oldPosition) {
            mediaPlayer.seekTo(progress)
        }
    }

    /**
     * Each branch acts only when its preference is on. The item is changed in place and then
     * persisted through update.
     */
    override fun onLongClick(position: Int) {
        if(this is AudioGalleryFragment) {
            val shouldAdd = shouldAddToFavorites(sharedPrefs)
            if (shouldAdd) {
                val item = audioAdapter.getItemAt(position)

                if(!item.isFavorite){
                    item.isFavorite = true
                    audioViewModel.update(item)
                    Snackbar.make(requireView(), "1 item added to favorites", Snackbar.LENGTH_SHORT).show()
                }else{
                    Snackbar.make(requireView(), "this item is already in favorites", Snackbar.LENGTH_SHORT).show()
                }
            }
        }else if(this is AudioFavoriteFragment){

            val shouldRemove = shouldRemoveFromFavorites(sharedPrefs)
            if(shouldRemove){
                val item = audioAdapter.getItemAt(position)
                item.isFavorite = false
                audioViewModel.update(item)
            Snackbar.make(requireView(), "1 item removed from favorites", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Registered only while started; sorting changes made while stopped are not applied here.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()

        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is created in onCreate, so it lives as long as the fragment does, not just
        // its view. The update loops end first, as they read the player. A player that never
        // loaded a file refuses stop(), and release() ends any playback anyway.
        handler.removeCallbacksAndMessages(null)
        if(mediaPlayer.isPlaying) mediaPlayer.stop()
        mediaPlayer.release()
    }

    /**
     * A null key matches no branch and is ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when(key){
            getString(R.string.audio_loop) ->{
                val shouldLoop = sharedPrefs.getBoolean(getString(R.string.audio_loop), false)
                mediaPlayer.isLooping = shouldLoop
            }
            getString(R.string.audio_sort_by), getString(R.string.audio_sorting_order) ->{
                // A missing or null sort key falls back to "date"; a missing order defaults to
                // true, which sortAudioList treats as ascending.
                val sortBy = sharedPrefs.getString(
                    getString(R.string.audio_sort_by),
                    "date"
                ) ?: "date"

                val sortingOrder = sharedPrefs.getBoolean(
                    getString(R.string.audio_sorting_order),
                    true
                )
                 sortAudioList(sortBy, sortingOrder)
                 // Sorting reorders every row, so the whole list is redrawn.
                 audioAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun cancel(dialog: RenameDialog) {
        dialog.dismiss()
    }

    /**
     * The new file goes into the app's external files directory with the old extension. Example:
     * "memo" with extension "mp3" gives memo.mp3. An existing name reports an error and keeps the
     * dialog open; a failed rename only shows a message and closes it.
     */
    override fun done(
        filename: String,
        dialog: RenameDialog,
        position : Int,
        error: (message : String) -> Unit
    ) {

        val audioRef = audioAdapter.getItemAt(position)
        val sourceFile = File(audioRef.path)
        val destinationFile = File(
            requireActivity().getExternalFilesDir(null),
            filename +".${audioRef.extension}"
        )

        if(!destinationFile.exists()){
            if(sourceFile.renameTo(destinationFile)) {
                audioRef.path = destinationFile.path
                audioRef.filename = filename
                audioViewModel.update(audioRef)

                // SWITCHED forces the next play tap to reset and load the new path.
                setState(SWITCHED)
                Snackbar.make(
                    requireView(),
                    "1 item renamed",
                    Snackbar.LENGTH_LONG
                ).show()

            }else{
                Snackbar.make(requireView(), "failed to update file name !", Snackbar.LENGTH_LONG).show()
            }
            dialog.dismiss()
        }else{
            error("name already exists")
        }
    }

    /**
     * Sole writer of mediaState.
     */
    private fun setState(state: Int){
        mediaState = state
    }

    /**
     * Returns File.delete's result, which is false when the file is absent or cannot be removed.
     */
    internal fun deleteFile(audio: Audio): Boolean{
        val file = File(audio.path)
        return file.delete()
    }

    /**
     * The four preference readers below default to false, so each feature stays off until the user
     * turns it on.
     */
    private fun shouldAddToFavorites(sharedPreferences: SharedPreferences): Boolean{
        return sharedPreferences.getBoolean(getString(R.string.favorite_add), false)
    }

    private fun shouldRemoveFromFavorites(sharedPreferences: SharedPreferences): Boolean{
        return sharedPreferences.getBoolean(getString(R.string.favorite_remove), false)
    }

    private fun shouldSwipeRight(sharedPreferences: SharedPreferences): Boolean{
        return sharedPreferences.getBoolean(getString(R.string.swipe_deletion_right), false)
    }

    private fun shouldSwipeLeft(sharedPreferences: SharedPreferences): Boolean{
        return sharedPreferences.getBoolean(getString(R.string.swipe_deletion_left), false)
    }

    /**
     * Reposts itself every 100 ms until the handler is cleared; each extra call starts another
     * chain on the same bar.
     */
    private fun updateSeekBar(seekBar: SeekBar){
        seekBar.max = mediaPlayer.duration
        seekBar.progress = mediaPlayer.currentPosition
        handler.postDelayed({
            updateSeekBar(seekBar)
        }, 100L)
    }

    /**
     * Reposts itself every second, independently of the seek bar loop, until the handler is
     * cleared.
     */
    private fun updateStartTime(startTime: TextView){
        startTime.text = Utils.formatMillisToSecs(mediaPlayer.currentPosition, false)
        handler.postDelayed({
            updateStartTime(startTime)
        },   1000L)
    }

    /**
     * Sorts the adapter's list in place, and throws if that list is null. An unknown sortBy leaves
     * the order unchanged. Descending swaps the comparator operands. Example: durations 30 and 10
     * come out 10, 30 ascending and 30, 10 descending.
     */
    private fun sortAudioList(
        sortBy: String,
        ascendingSort : Boolean = true
    ){
        if(ascendingSort) {
            when (sortBy) {
                "duration" -> Collections.sort(
                    audioAdapter.list!!,
                    Comparator { audio0, audio1 -> audio0.endTime.compareTo(audio1.endTime) })
                "filename" -> Collections.sort(
                    audioAdapter.list!!,
                    Comparator { audio0, audio1 -> audio0.filename.compareTo(audio1.filename) })
                "date" -> Collections.sort(
                    audioAdapter.list!!,
                    Comparator { audio0, audio1 -> audio0.date.compareTo(audio1.date)})
            }
        }else{
            when (sortBy) {
                "duration" -> Collections.sort(
                    audioAdapter.list!!,
                    Comparator { audio0, audio1 -> audio1.endTime.compareTo(audio0.endTime) })
                "filename" -> Collections.sort(
                    audioAdapter.list!!,
                    Comparator { audio0, audio1 -> audio1.filename.compareTo(audio0.filename) })
                "date" -> Collections.sort(
                    audioAdapter.list!!,
                    Comparator { audio0, audio1 -> audio1.date.compareTo(audio0.date)})
            }
        }
    }

    private fun simpleCallback(): ItemTouchHelper.SimpleCallback{
        // Both flags are zero here because getSwipeDirs supplies swipe directions and onMove
        // returning false rules out drag reordering.
        return object : ItemTouchHelper.SimpleCallback(0, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // A swipe deletes the file and then its database row, with no confirmation dialog.
                val toBeDeleted = audioAdapter.getItemAt(viewHolder.adapterPosition)
                val file = File(toBeDeleted.path)
                file.delete()
                audioViewModel.delete(toBeDeleted)
            }

            override fun getSwipeDirs(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Example: left on and right off yields LEFT only; both off yields 0, which
                // disables swiping.
                return if (shouldSwipeLeft(sharedPrefs) and
                    shouldSwipeRight(sharedPrefs)
                ) {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                } else if (shouldSwipeLeft(sharedPrefs)) {
                    ItemTouchHelper.LEFT
                } else if (shouldSwipeRight(sharedPrefs)) {
                    ItemTouchHelper.RIGHT
                } else {
                    0
                }
            }
        }
    }

    private fun showDeleteFileDialog(positiveCallback : () -> Unit){
        // Not cancelable, so only Yes or No closes it; Yes runs the callback before dismissing,
        // and No just dismisses.
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setTitle("Alert")
            .setMessage("Are you sure you want to delete this audio ?")
            .setPositiveButton("Yes"){ dialog, which ->
                positiveCallback()
                dialog.dismiss()
            }
            .setNegativeButton("No"){ dialog, which ->
                dialog.dismiss()
            }
            .show()
    }
}
