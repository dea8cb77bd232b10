/*
 * Asks for a file name and a favorite flag, then hands each choice to a Communicator together with
 * the dialog itself, so the communicator decides when to close it. Done only calls create when the
 * name is non-blank and within the field's counter limit; otherwise it shows an error on the
 * field. A name that create rejects comes back through a callback, which shows the message and
 * keeps the dialog open. Typing in the field clears any error shown.
 */
package com.cytetra.texttoaudio

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton

import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputLayout

/**
 * The listener is a constructor argument. A dialog that the system re-creates has none, and the
 * text that it was to name went with the old host, so it closes itself.
 */
class FilenameDialog(listener: Communicator? = null): DialogFragment() {

    private val communicator: Communicator? = listener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (communicator == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.filename_dialog ,container, false)

        val filenameTextView: TextInputLayout = rootView.findViewById(R.id.textview)
        val cancelBtn: ImageButton = rootView.findViewById(R.id.cancel_btn)
        val generateBtn: Button = rootView.findViewById(R.id.generate_btn)
        val doneBtn: Button = rootView.findViewById(R.id.done_btn)
        val addToFav: CheckBox = rootView.findViewById(R.id.add_to_fav_checkbox)

        val filenameEditText = filenameTextView.editText
        // Editing the field clears the error message, so the message from a failed attempt goes
        // away once the user types.
        filenameEditText?.doOnTextChanged { text, start, before, count ->
            if(count < 20 || count > 0){
                filenameTextView.error = null
            }
        }

        cancelBtn.setOnClickListener {
            communicator?.cancel(this)
        }

        generateBtn.setOnClickListener {
            communicator?.generate(this, addToFav.isChecked)
        }

        doneBtn.setOnClickListener {
            filenameTextView.setBackgroundColor(Color.TRANSPARENT)
            val filename = filenameTextView.editText?.text.toString()
            // With a counter limit of 20, a 21-character name fails here; `and` evaluates both
            // tests before combining them.
            if ((filename.length <= filenameTextView.counterMaxLength) and filename.isNotBlank()){
                // The communicator reports a rejected name through this callback, which puts the
                // message on the field and moves focus back to it.
                communicator?.create(filename, this, addToFav.isChecked){msg ->
                    filenameTextView.error = msg
                    filenameTextView.requestFocus()
                }
            }
            else{
                // Both checks run, and the second overwrites the first, so a name of 25 spaces
                // with a limit of 20 shows "file name exceeds the limit".
                if (filename.isBlank()){
                    filenameTextView.error = "file name required"
                }
                if (filename.length > filenameTextView.counterMaxLength){
                    filenameTextView.error = "file name exceeds the limit"
                }
            }
        }
        return rootView
    }
    /**
     * Each call receives the dialog, so the implementer is the one to dismiss it after create,
     * generate or cancel.
     */
    interface Communicator{
        fun create(
            filename: String,
            dialog: FilenameDialog,
            isFavorite: Boolean,
            error: (String) -> Unit
        )
        fun generate(dialog: FilenameDialog, isFavorite: Boolean)
        fun cancel(dialog: FilenameDialog)
    }
}
