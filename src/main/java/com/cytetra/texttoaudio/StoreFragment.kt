/*
 * Shows the store screen, with a banner ad and a list of features taken from StoreViewModel. The
 * fragment is both the adapter's click listener and the dialog's communicator. A tap on a row's
 * add button opens a StoreDialogFragment with that row's position. The dialog's Watch button then
 * comes back to watch, which marks that item as added and passes it to the view model.
 */
package com.cytetra.texttoaudio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.texttoaudio.db.Store
import com.cytetra.texttoaudio.db.StoreViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class StoreFragment : Fragment(), StoreAdapter.StoreAdapterClick, StoreDialogFragment.Communicator {

    private lateinit var storeViewModel: StoreViewModel
    private lateinit var storeAdapter: StoreAdapter
    private lateinit var mAdView: AdView
    private lateinit var adRequest: AdRequest

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_store, container, false)

        //banner ad load
        adRequest = AdRequest.Builder().build()
        mAdView = view.findViewById(R.id.adView)
        mAdView.loadAd(adRequest)

        return view
    }

    /**
     * Runs after onCreateView. The observer is tied to viewLifecycleOwner, so list updates stop
     * when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //initialize storeViewModel
        storeViewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(StoreViewModel::class.java)
        // init rv
        val rv: RecyclerView = view.findViewById(R.id.store_rv)
        storeAdapter = StoreAdapter(this)
        rv.adapter = storeAdapter
        //observe live data
        storeViewModel.getAll().observe(viewLifecycleOwner, Observer {list ->
            list?.let{
                // A null list is skipped, so the rows shown last stay in place.
                storeAdapter.setList(it)
            }
        })
    }

    override fun onAddBtnClicked(position: Int) {
        // The feature is added only through the dialog's Watch button.
        StoreDialogFragment(this, position).show(childFragmentManager, "store_dialog")
    }

    override fun cancel(dialog: StoreDialogFragment) {
        dialog.dismiss()
    }

    /**
     * Watching marks the item as added, but the dialog is not dismissed here.
     */
    override fun watch(dialog: StoreDialogFragment, position: Int) {
        // The position is read against the adapter's current list, so it must still point at the
        // same item when Watch is pressed.
        val item: Store = storeAdapter.getItemAt(position)
        item.isAdded = true
        storeViewModel.update(item)
    }

}
