package com.cytetra.texttoaudio

import android.os.Bundle
import android.view.View
import android.widget.ImageView

class AudioGalleryFragment: AudioBaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val placeholderImage: ImageView = view.findViewById(R.id.placeholder_image)
        // Observing with the view as owner ends the updates when this fragment's view is gone.
        audioViewModel.all.observe(viewLifecycleOwner){
            placeholderImage.visibility = if(it.isEmpty()) View.VISIBLE else View.GONE
            audioAdapter.setAudioList(it)
        }
    }
}
