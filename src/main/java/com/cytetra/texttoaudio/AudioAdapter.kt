/*
 * Shows a list of Audio records as rows, each with a play/pause toggle, a seek bar, start and end
 * times, date, time, name, a format icon and a favorite icon. Each row event goes by adapter
 * position to an AudioItemHandler, which must be set through setListener before the first event.
 * The adapter remembers the row played last, as a position and as its toggle view, so that each
 * play or seek call carries both the new and the previous position. setAudioList replaces the data
 * and rebinds every row.
 */
package com.cytetra.texttoaudio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import com.cytetra.texttoaudio.db.Audio

class AudioAdapter: RecyclerView.Adapter<AudioAdapter.AudioViewHolder>(){
    /**
     * Being lateinit, any row event before setListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: AudioItemHandler
    /**
     * -1 means nothing has been played yet, and no row has that position, so binding resets every
     * row until the first play press.
     */
    private var prevPosition = -1
    private var audioList: List<Audio> = ArrayList()
    /**
     * Stays true until the first play press, so that press can record its own row as the previous
     * one.
     */
    private var firstClick = true
    /**
     * Holds a toggle view, not a position, so the completion callback unchecks whatever toggle was
     * stored when the callback runs.
     */
    lateinit var prevPlayPauseBtn: ToggleButton
    inner class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {
        val playPauseBtn: ToggleButton = itemView.findViewById(R.id.play_pause_btn)
        val seekBar: SeekBar = itemView.findViewById(R.id.seekbar)
        val startTime: TextView  = itemView.findViewById(R.id.start_time)
        val endTime: TextView  = itemView.findViewById(R.id.end_time)
        val date: TextView  = itemView.findViewById(R.id.date)
        val time: TextView  = itemView.findViewById(R.id.time)
        val filename: TextView = itemView.findViewById(R.id.filename)
        val extensionImage: ImageView = itemView.findViewById(R.id.extension_image)
        val favoriteBtn: ImageButton = itemView.findViewById(R.id.favorite_btn)
        val downloadBtn: ImageButton = itemView.findViewById(R.id.download_btn)
        private val menuBtn: ImageButton = itemView.findViewById(R.id.menu_btn)
        init{
            playPauseBtn.setOnClickListener(this)
            downloadBtn.setOnClickListener(this)
            menuBtn.setOnClickListener(this)
            seekBar.setOnSeekBarChangeListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(v: View?) {
            v?.let {view ->
                when(view.id){
                    R.id.play_pause_btn ->{
                        // On the first press the previous position is set to this row, so pressing
                        // row 3 first calls onPlayAudio(3, 3, ...).
                        if(firstClick){
                            this@AudioAdapter.prevPosition = adapterPosition
                            this@AudioAdapter.prevPlayPauseBtn = playPauseBtn
                            firstClick = false
                        }

                        // When the handler reports completion, the stored previous toggle is
                        // unchecked; otherwise this row's own toggle is unchecked.
                        listener.onPlayAudio(adapterPosition, this@AudioAdapter.prevPosition, seekBar, startTime
                        ){ isCompleted ->
                            if(isCompleted){
                                this@AudioAdapter.prevPlayPauseBtn.isChecked = false
                            }
                            else{
                                playPauseBtn.isChecked = false
                            }
                        }

                        // firstClick is false on every path by here, so each press records this
                        // row for the next one: pressing row 3 and then row 5 gives onPlayAudio(5,
                        // 3, ...).
                        if(!firstClick){
                            this@AudioAdapter.prevPosition = adapterPosition
                            this@AudioAdapter.prevPlayPauseBtn = playPauseBtn
                        }
                    }
                    R.id.download_btn ->{
                        listener.onShare(adapterPosition)
                    }
                    R.id.menu_btn ->{
                        listener.onMenuClick(view, adapterPosition)
                    }
                }
            }
        }
        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Only drags by the user reach the handler, so progress set in code, such as the reset
            // to 0 in binding, does not.
            if(fromUser){
                listener.onProgressChanged(progress, adapterPosition, this@AudioAdapter.prevPosition)
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onLongClick(v: View?): Boolean {
            // Returning true consumes the long press, so no click follows it.
            listener.onLongClick(adapterPosition)
            return true
        }
    }

    interface AudioItemHandler{
        fun onMenuClick(view: View, position: Int)
        fun onProgressChanged(progress: Int, position: Int, oldPosition: Int)
        fun onPlayAudio(
            position: Int,
            oldPosition: Int,
            seekBar: SeekBar,
            startTime: TextView,
            completed: (Boolean) -> Unit
        )
        fun onShare(position: Int)
        fun onLongClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.audio_item, parent, false)
        return AudioViewHolder(view)
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        holder.startTime.text = audioList[position].startTime
        holder.endTime.text = audioList[position].endTime
        holder.date.text = audioList[position].date
        holder.time.text = audioList[position].time
        holder.filename.text = audioList[position].filename
        // A recycled holder keeps the toggle and seek bar of the row it showed before, so every row
        // but the one last played starts unchecked and at the beginning.
        if(position != prevPosition){
            holder.playPauseBtn.isChecked = false
            holder.seekBar.progress = 0
        }
        val extension = audioList[position].extension
        // Any extension other than mp3 or wav leaves the image untouched, so a recycled holder
        // keeps the previous row's icon.
        when (extension) {
            "mp3" -> {
                holder.extensionImage.setBackgroundResource(R.drawable.ic_format_mp3)
            }

            "wav" -> {
                holder.extensionImage.setBackgroundResource(R.drawable.ic_format_wav)
            }
        }
        // Both branches set the icon, so a recycled holder always shows this row's favorite state.
        if(audioList[position].isFavorite){
            holder.favoriteBtn.setBackgroundResource(R.drawable.ic_favorite_pressed)
        }
        else{
            holder.favoriteBtn.setBackgroundResource(R.drawable.ic_favorite_normal)
        }
    }

    override fun getItemCount(): Int {
        return audioList.size
    }

    fun setListener(listener: AudioItemHandler){
        this.listener = listener
    }
    fun setAudioList(audioList: List<Audio>){
        this.audioList = audioList
        // Rebinds every visible row, which also reapplies the reset of rows other than the last
        // played one.
        notifyDataSetChanged()
    }
    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    fun getItemAt(position: Int) = audioList[position]
    /**
     * Casts the held list rather than copying it, and gives null when the list is not a
     * MutableList at runtime.
     */
    val list: MutableList<Audio>? get() = audioList as? MutableList<Audio>
}
