/*
 * Gives typed access to the store_item layout, whose root is a CardView holding an ImageButton, an
 * ImageView and two TextViews. inflate creates the tree and calls bind. bind finds each child by
 * id and wraps them in an immutable holder, or throws naming the first id it could not find. The
 * second inflate overload takes a parent, so the card can be inflated against a container such as
 * a list's row parent.
 */
package com.cytetra.texttoaudio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.cytetra.texttoaudio.R;

public final class StoreItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton featureAddBtn;

  @NonNull
  public final TextView featureDescription;

  @NonNull
  public final ImageView featureIcon;

  @NonNull
  public final TextView featureTitle;

  private StoreItemBinding(@NonNull CardView rootView, @NonNull ImageButton featureAddBtn,
      @NonNull TextView featureDescription, @NonNull ImageView featureIcon,
      @NonNull TextView featureTitle) {
    this.rootView = rootView;
    this.featureAddBtn = featureAddBtn;
    this.featureDescription = featureDescription;
    this.featureIcon = featureIcon;
    this.featureTitle = featureTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card is not attached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the card itself; when attachToParent is
    // true it is added to parent by hand, which then must be non-null. For list rows the caller
    // usually passes false and lets the container attach it.
    View root = inflater.inflate(R.layout.store_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A null result breaks to the throw below. The checks run feature_add_btn,
    // feature_description, feature_icon, feature_title, so with several views missing only the
    // earliest in that order is reported.
    missingId: {
      id = R.id.feature_add_btn;
      ImageButton featureAddBtn = rootView.findViewById(id);
      if (featureAddBtn == null) {
        break missingId;
      }

      id = R.id.feature_description;
      TextView featureDescription = rootView.findViewById(id);
      if (featureDescription == null) {
        break missingId;
      }

      id = R.id.feature_icon;
      ImageView featureIcon = rootView.findViewById(id);
      if (featureIcon == null) {
        break missingId;
      }

      id = R.id.feature_title;
      TextView featureTitle = rootView.findViewById(id);
      if (featureTitle == null) {
        break missingId;
      }

      // The cast to CardView throws ClassCastException if the layout root is any other view type.
      return new StoreItemBinding((CardView) rootView, featureAddBtn, featureDescription,
          featureIcon, featureTitle);
    }
    // The numeric id is resolved to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
