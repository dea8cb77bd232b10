/*
 * Shows a list of Store items in a RecyclerView, one store_item row each, and reports taps on a
 * row's add button to a StoreAdapterClick listener as an adapter position. setList replaces the
 * whole list and redraws every row. getItemAt lets the listener turn a reported position back into
 * its Store. Rows whose item is already added are drawn in the disabled colour with a tick and a
 * disabled button, so only items not yet added can be tapped.
 */
package com.cytetra.texttoaudio

import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.texttoaudio.db.Store

class StoreAdapter(private val listener: StoreAdapterClick) : RecyclerView.Adapter<StoreAdapter.StoreViewHolder>() {

    /**
     * Empty until setList is first called, so no rows show before then.
     */
    private var storeList = listOf<Store>()

    /**
     * Inner so the click handler can reach the adapter's listener. The views are looked up once
     * per holder and reused on every bind.
     */
    inner class StoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val featureIcon: ImageView = itemView.findViewById(R.id.feature_icon)
        val featureTitle: TextView = itemView.findViewById(R.id.feature_title)
        val featureDescription: TextView = itemView.findViewById(R.id.feature_description)
        val featureAddBtn: ImageButton = itemView.findViewById(R.id.feature_add_btn)
        // The layout's own colours, given back when the holder is bound to an item not added.
        val titleColors = featureTitle.textColors
        val descriptionColors = featureDescription.textColors

        init {
            featureAddBtn.setOnClickListener {
                // Only the holder's current position is passed on, not the item, so the receiver
                // looks the item up through getItemAt.
                listener.onAddBtnClicked(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.store_item, parent, false)
        return StoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val store: Store = storeList[position]
        holder.featureIcon.setImageResource(store.icon)
        holder.featureTitle.text = store.title
        holder.featureDescription.text = store.description

        // A recycled holder may come from an added item, so both states are styled here.
        if (store.isAdded) {
            holder.featureIcon.isEnabled = false
            val color: Int
            // color for API >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = holder.itemView.context.getColor(R.color.disabled)
            } else {
                color = Color.parseColor("#b3b3b3")
            }
            holder.featureTitle.setTextColor(color)
            holder.featureDescription.setTextColor(color)
            holder.featureAddBtn.setImageResource(R.drawable.ic_tick)
            // A disabled button takes no clicks, so an added item cannot report a tap again.
            holder.featureAddBtn.isEnabled = false

        } else {
            holder.featureIcon.isEnabled = true
            holder.featureTitle.setTextColor(holder.titleColors)
            holder.featureDescription.setTextColor(holder.descriptionColors)
            holder.featureAddBtn.setImageResource(R.drawable.ic_add)
            holder.featureAddBtn.isEnabled = true
        }

    }

    override fun getItemCount(): Int {
        return storeList.size
    }

    fun setList(storeList: List<Store>){
        this.storeList = storeList
        // Every visible row is rebound, with no diff between the old list and the new one.
        notifyDataSetChanged()
    }

    fun getItemAt(position: Int): Store {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return storeList[position]
    }

    interface StoreAdapterClick {
        fun onAddBtnClicked(position: Int)
    }
}
