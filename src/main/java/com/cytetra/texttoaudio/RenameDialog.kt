/*
 * Shows a file-rename dialog and checks that the typed name is not blank and fits the field's
 * counter limit. It hands the result to a Communicator. The cancel buttons and a valid Done both
 * go through the Communicator, which receives the dialog and decides what to do with it. A
 * rejection the Communicator reports comes back through the error callback and is shown on the
 * field.
 */
package com.cytetra.texttoaudio

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout

/**
 * The position is kept in the arguments. A dialog that the system recreates from its default
 * constructor gets it back from them, and the listener from the fragment that showed it.
 */
class RenameDialog(private val listener: Communicator? = null, position: Int = 0): DialogFragment() {
    /**
     * Without a listener the arguments are left untouched. A recreated dialog therefore keeps the
     * bundle it was restored with instead of having its position reset to 0.
     */
    init { if (listener != null) arguments = bundleOf("position" to position) }
    private val position get() = requireArguments().getInt("position")

    interface Communicator{
        fun cancel(dialog: RenameDialog)
        // The error callback lets the implementer reject a name after checking it. The dialog puts
        // the given message on the input field and moves focus there.
        fun done(filename: String, dialog: RenameDialog, position: Int, error:(String)-> Unit)
    }

    private val communicator: Communicator get() = listener ?: parentFragment as Communicator


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.rename_file_dialog, container,false)
        val filenameTextView = v.findViewById<TextInputLayout>(R.id.textview)
        val cancelBtn = v.findViewById<Button>(R.id.cancel_btn)
        val cancelX = v.findViewById<ImageButton>(R.id.cancel_x)
        val doneBtn = v.findViewById<Button>(R.id.done_btn)

        filenameTextView.editText?.addTextChangedListener (object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((count > 0) or (count < 20)) {
                    filenameTextView.error = null
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        cancelBtn.setOnClickListener {
            communicator.cancel(this)
        }
        cancelX.setOnClickListener {
            communicator.cancel(this)
        }

        doneBtn.setOnClickListener {
            filenameTextView.setBackgroundColor(Color.TRANSPARENT)
            val filename = filenameTextView.editText?.text.toString()
            // For a name "notes" with a counter limit of 20, both checks pass and the name goes to
            // done. Nothing is dismissed here.
            if (!filename.isBlank() and (filename.length<=filenameTextView.counterMaxLength)){
                communicator.done(filename, this, position){error ->
                    filenameTextView.error = error
                    filenameTextView.requestFocus()
                }
                // Returning stops the local validation messages below from running once the name
                // has been handed on.
                return@setOnClickListener
            }
            if (filename.isBlank()) {
                filenameTextView.error = "file name required"
            }
            // Both checks run independently. A whitespace-only name longer than the limit
            // therefore ends up showing this second message.
            if (filename.length>filenameTextView.counterMaxLength) {
                filenameTextView.error = "file name exceeds the limit"
            }
        }

        return v
    }
}
