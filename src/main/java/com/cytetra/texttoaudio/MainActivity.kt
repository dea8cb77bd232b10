/*
 * Builds the app's single tabbed screen. It applies the saved day/night choice, starts the Mobile
 * Ads SDK, then puts five fragments into a ViewPager2 and binds them to a TabLayout. The order of
 * the fragment list and the icon positions in the mediator callback must stay in step, because
 * TabLayoutMediator asks for tab N to match page N.
 */
package com.cytetra.texttoaudio

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MainActivity : AppCompatActivity() {

    private lateinit var homeFragment:HomeFragment
    private lateinit var settingsFragment:SettingsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_TextToVoice)
        // Reads the stored theme choice with an empty-string default. The value goes to the String
        // overload below, which turns it, like any value other than the three known keys, into
        // MODE_NIGHT_UNSPECIFIED.
        PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.Themes_choice), "")
            ?.let { setTheme(it) }
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this) {}

        val vp2 = findViewById<ViewPager2>(R.id.view_pager)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        // With five pages, a limit of 5 keeps every fragment alive when tabs are switched instead
        // of rebuilding it.
        vp2.offscreenPageLimit = 5
        homeFragment = HomeFragment()
        val audioFragment = AudioGalleryFragment()
        val favoriteFragment = AudioFavoriteFragment()
        val storeFragment = StoreFragment()
        settingsFragment = SettingsFragment()
        val fragments:List<Fragment> = listOf(homeFragment,audioFragment, favoriteFragment, storeFragment, settingsFragment)
        vp2.adapter = FragmentAdapter(this, fragments)
        TabLayoutMediator(tabLayout, vp2) { tab, position ->
            tab.setCustomView(R.layout.tab_custom_view)
            when (position) {
                0 -> tab.setIcon(R.drawable.ic_tab_home)
                1 -> tab.setIcon(R.drawable.ic_tab_audio)
                2 -> tab.setIcon(R.drawable.ic_tab_favorite)
                3 -> tab.setIcon(R.drawable.ic_tab_store)
                4 -> tab.setIcon(R.drawable.ic_tab_settings)
            }
            // A color state list lets the icon tint follow the tab's selected state.
            tab.icon?.setTintList(AppCompatResources.getColorStateList(this, R.color.tabs_state))
        }.attach()
    }


    /**
     * Overloads Activity.setTheme(Int) by parameter type. The call with a style resource in
     * onCreate goes to the framework method, and only String values come here.
     */
    private fun setTheme(theme:String) {
        when (theme) {
            "default" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        }
    }
}
