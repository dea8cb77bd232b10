/*
 * Gives typed access to the rename_file_dialog layout: a root ConstraintLayout with two Buttons,
 * an ImageButton and a TextInputLayout. The TextInputLayout is held in the field named textview.
 * Each inflate overload inflates the layout and passes the tree to bind. bind resolves every child
 * by id, returning an immutable holder or throwing with the first missing id's name.
 */
package com.cytetra.texttoaudio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.cytetra.texttoaudio.R;
import com.google.android.material.textfield.TextInputLayout;

public final class RenameFileDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final ImageButton cancelX;

  @NonNull
  public final Button doneBtn;

  @NonNull
  public final TextInputLayout textview;

  private RenameFileDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelBtn,
      @NonNull ImageButton cancelX, @NonNull Button doneBtn, @NonNull TextInputLayout textview) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.cancelX = cancelX;
    this.doneBtn = doneBtn;
    this.textview = textview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenameFileDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and takes no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenameFileDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return this layout's root and not parent,
    // which is what bind expects. If attachToParent is true, parent must not be null, since it is
    // used for addView.
    View root = inflater.inflate(R.layout.rename_file_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenameFileDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any null lookup jumps past the return to the throw. The order is cancel_btn, cancel_x,
    // done_btn, textview, and only the first one that is absent is named.
    missingId: {
      id = R.id.cancel_btn;
      Button cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.cancel_x;
      ImageButton cancelX = rootView.findViewById(id);
      if (cancelX == null) {
        break missingId;
      }

      id = R.id.done_btn;
      Button doneBtn = rootView.findViewById(id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.textview;
      // The declared type here is TextInputLayout, so a view with id textview of another type in
      // the layout would fail the assignment cast.
      TextInputLayout textview = rootView.findViewById(id);
      if (textview == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new RenameFileDialogBinding((ConstraintLayout) rootView, cancelBtn, cancelX, doneBtn,
          textview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
