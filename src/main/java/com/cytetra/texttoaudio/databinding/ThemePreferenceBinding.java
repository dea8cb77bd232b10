/*
 * Gives typed access to the theme_preference layout: a root ConstraintLayout with a
 * MaterialButtonToggleGroup and three Buttons. Both inflate overloads inflate the layout and call
 * bind. bind finds each view by id across the whole tree and either returns an immutable holder or
 * throws, naming the first missing id. Callers can read or change the selection through
 * toggleGroup and the three button fields.
 */
package com.cytetra.texttoaudio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.cytetra.texttoaudio.R;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ThemePreferenceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button darkBtn;

  @NonNull
  public final Button defaultBtn;

  @NonNull
  public final Button lightBtn;

  @NonNull
  public final MaterialButtonToggleGroup toggleGroup;

  private ThemePreferenceBinding(@NonNull ConstraintLayout rootView, @NonNull Button darkBtn,
      @NonNull Button defaultBtn, @NonNull Button lightBtn,
      @NonNull MaterialButtonToggleGroup toggleGroup) {
    this.rootView = rootView;
    this.darkBtn = darkBtn;
    this.defaultBtn = defaultBtn;
    this.lightBtn = lightBtn;
    this.toggleGroup = toggleGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemePreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemePreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that bind gets the layout root; a true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.theme_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemePreferenceBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // findViewById searches all descendants, so the buttons are found even when nested inside
    // toggle_group. A null result breaks to the throw, and dark_btn is checked first, so it is
    // named if several views are missing.
    missingId: {
      id = R.id.dark_btn;
      Button darkBtn = rootView.findViewById(id);
      if (darkBtn == null) {
        break missingId;
      }

      id = R.id.default_btn;
      Button defaultBtn = rootView.findViewById(id);
      if (defaultBtn == null) {
        break missingId;
      }

      id = R.id.light_btn;
      Button lightBtn = rootView.findViewById(id);
      if (lightBtn == null) {
        break missingId;
      }

      id = R.id.toggle_group;
      MaterialButtonToggleGroup toggleGroup = rootView.findViewById(id);
      if (toggleGroup == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; otherwise it throws ClassCastException.
      return new ThemePreferenceBinding((ConstraintLayout) rootView, darkBtn, defaultBtn, lightBtn,
          toggleGroup);
    }
    // The id is resolved to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
