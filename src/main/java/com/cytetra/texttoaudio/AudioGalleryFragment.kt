package com.cytetra.texttoaudio

import android.os.Bundle
import android.view.View
import android.widget.ImageView

class AudioGalleryFragment: AudioBaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val placeholderImage: ImageView = view.findViewById(R.id.placeholder_image)
        // Observing with the activity as owner keeps updates coming while the activity lives, even
        // after this fragment's view is gone.
        audioViewModel.all.observe(requireActivity()){
            placeholderImage.visibility = if(it.isEmpty()) View.VISIBLE else View.GONE
            audioAdapter.setAudioList(it)
        }
    }
}
