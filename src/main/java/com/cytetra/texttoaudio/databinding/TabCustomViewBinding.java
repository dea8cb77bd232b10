/*
 * Binds the tab_custom_view layout, whose root is itself the single ImageView. getRoot and the
 * icon field therefore refer to the same object.
 */
package com.cytetra.texttoaudio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cytetra.texttoaudio.R;

public final class TabCustomViewBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView icon;

  private TabCustomViewBinding(@NonNull ImageView rootView, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static TabCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and then added by hand, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.tab_custom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabCustomViewBinding bind(@NonNull View rootView) {
    // With no child lookups here, this explicit check is the only thing that turns a null root
    // into an exception naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no findViewById, because the root view is the icon; a root that is not an ImageView
    // fails this cast.
    ImageView icon = (ImageView) rootView;

    return new TabCustomViewBinding((ImageView) rootView, icon);
  }
}
