/*
 * Gives typed access to the views of the fragment_store_dialog layout: a root ConstraintLayout,
 * two Buttons, an ImageButton and a TextView. Both inflate overloads inflate the layout and hand
 * the resulting tree to bind. bind looks up each child by id and either builds the holder or
 * throws, naming the first id it could not find. Callers show getRoot and attach listeners or text
 * through the final public fields.
 */
package com.cytetra.texttoaudio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.cytetra.texttoaudio.R;

public final class FragmentStoreDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final ImageButton cancelXBtn;

  @NonNull
  public final TextView textview;

  @NonNull
  public final Button watchBtn;

  private FragmentStoreDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelBtn,
      @NonNull ImageButton cancelXBtn, @NonNull TextView textview, @NonNull Button watchBtn) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.cancelXBtn = cancelXBtn;
    this.textview = textview;
    this.watchBtn = watchBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoreDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStoreDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; it is done by hand below, so bind receives the
    // layout's own root rather than the parent. A true attachToParent needs a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_store_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks to the throw below with id still set to that lookup. The checks run
    // in this order, so if both cancel_btn and textview are absent, only cancel_btn is reported.
    missingId: {
      id = R.id.cancel_btn;
      Button cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.cancel_x_btn;
      ImageButton cancelXBtn = rootView.findViewById(id);
      if (cancelXBtn == null) {
        break missingId;
      }

      id = R.id.textview;
      TextView textview = rootView.findViewById(id);
      if (textview == null) {
        break missingId;
      }

      id = R.id.watch_btn;
      Button watchBtn = rootView.findViewById(id);
      if (watchBtn == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new FragmentStoreDialogBinding((ConstraintLayout) rootView, cancelBtn, cancelXBtn,
          textview, watchBtn);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
