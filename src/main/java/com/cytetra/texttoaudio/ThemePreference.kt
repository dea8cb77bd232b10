/*
 * Shows a list preference as a three-button toggle group and applies the chosen night mode at
 * once. Each bind checks the button that matches the stored value, then listens for checks. A
 * checked button writes its key to value and passes the matching AppCompatDelegate mode to
 * setDefaultNightMode.
 */
package com.cytetra.texttoaudio

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.google.android.material.button.MaterialButtonToggleGroup

class ThemePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0)
    : ListPreference(context, attrs, defStyleAttr) {

    private lateinit var toggleGroup: MaterialButtonToggleGroup

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        holder?.let{
            toggleGroup = it.itemView.findViewById(R.id.toggle_group)
            // With nothing stored this gives "unFound", which matches no case in setChecked, so no
            // button starts checked.
            val currentValue: String = getPersistedString("unFound")
            setChecked(currentValue)

            toggleGroup.addOnButtonCheckedListener{ group, checkedId, isChecked ->
                if (isChecked) {
                    val mode: Int = when(checkedId) {
                        R.id.default_btn -> {
                            value = "default"
                            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        }
                        R.id.light_btn -> {
                            value = "light"
                            AppCompatDelegate.MODE_NIGHT_NO
                        }
                        R.id.dark_btn -> {
                            value = "dark"
                            AppCompatDelegate.MODE_NIGHT_YES
                        }
                        else -> {
                            // An unknown id leaves the stored value unchanged.
                            AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
                        }
                    }
                    AppCompatDelegate.setDefaultNightMode(mode)
                }
            }
        }
    }

    /**
     * Needs toggleGroup to be set, so it is called only from onBindViewHolder after the lookup.
     */
    private fun setChecked(value: String) {
        when(value) {
            "light" -> {
                toggleGroup.check(R.id.light_btn)
            }
            "dark" -> {
                toggleGroup.check(R.id.dark_btn)
            }
            "default" -> {
                toggleGroup.check(R.id.default_btn)
            }
        }
    }

}
