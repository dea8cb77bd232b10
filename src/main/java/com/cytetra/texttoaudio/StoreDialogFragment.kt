package com.cytetra.texttoaudio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * The listener and position come in through the constructor, and the position is kept in the
 * arguments. A dialog that the system recreates gets it back from them, and the listener from the
 * fragment that showed it.
 */
class StoreDialogFragment(private val communicator: Communicator? = null, position: Int = 0) : DialogFragment() {
    init { if (communicator != null) arguments = bundleOf("position" to position) }
    private val position get() = requireArguments().getInt("position")
    private val listener: Communicator get() = communicator ?: parentFragment as Communicator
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
