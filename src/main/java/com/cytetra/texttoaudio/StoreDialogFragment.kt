package com.cytetra.texttoaudio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment

/**
 * The listener and position come in through the constructor instead of arguments, so they are not
 * restored if the system recreates the fragment.
 */
class StoreDialogFragment(private val listener: Communicator, private val position: Int) : DialogFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_store_dialog, container, false)

        val cancelX: ImageButton = view.findViewById(R.id.cancel_x_btn)
        val cancelButton: Button = view.findViewById(R.id.cancel_btn)
        val watchButton: Button = view.findViewById(R.id.watch_btn)

        // Both close controls share one path, so the listener decides how the dialog is dismissed.
        cancelX.setOnClickListener {
            listener.cancel(this)
        }

        cancelButton.setOnClickListener {
            listener.cancel(this)
        }

        watchButton.setOnClickListener {
            // The position is passed back so the host can mark the matching store item.
            listener.watch(this, position)
        }

        return view
    }


    interface Communicator {
        fun cancel(dialog: StoreDialogFragment)
        fun watch(dialog: StoreDialogFragment, position: Int)
    }

}
