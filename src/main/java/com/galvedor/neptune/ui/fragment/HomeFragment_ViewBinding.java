/*
 * Connects HomeFragment's annotated view fields to the views in the inflated layout, and clears
 * them again. The constructor looks up each id in source, checks its class and assigns the
 * matching field. It is the object that ButterKnife.bind(this, view) in HomeFragment hands back.
 * unbind nulls the same eleven fields so the fragment drops its view references, and it may run
 * only once.
 */
package com.galvedor.neptune.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvedor.neptune.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another class, and the
    // quoted field name goes into that message.
    target.imgBackground = Utils.findRequiredViewAsType(source, R.id.imgBackground, "field 'imgBackground'", ImageView.class);
    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.photoImageView, "field 'photoImageView'", ImageView.class);
    target.currencyImageView = Utils.findRequiredViewAsType(source, R.id.currencyImageView, "field 'currencyImageView'", ImageView.class);
    target.currentBalance = Utils.findRequiredViewAsType(source, R.id.currentBalance, "field 'currentBalance'", TextView.class);
    // Here and in the next two lines the field names differ from the ids: name, email and country
    // come from nameTextView, emailTextView and countryTextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'name'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.emailTextView, "field 'email'", TextView.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.countryTextView, "field 'country'", TextView.class);
    target.warningTextView = Utils.findRequiredViewAsType(source, R.id.warningTextView, "field 'warningTextView'", TextView.class);
    target.balanceInTextView = Utils.findRequiredViewAsType(source, R.id.balanceInTextView, "field 'balanceInTextView'", TextView.class);
    target.pollingProgressLayout = Utils.findRequiredViewAsType(source, R.id.pollingProgressLayout, "field 'pollingProgressLayout'", LinearLayout.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progressTextView, "field 'progressTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind fails fast instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fragment is kept in a local and the field is cleared before the views are released, so
    // the binding counts as cleared from this point on.
    this.target = null;

    // Each field bound in the constructor is nulled here; a field added there needs its line here
    // too.
    target.imgBackground = null;
    target.photoImageView = null;
    target.currencyImageView = null;
    target.currentBalance = null;
    target.name = null;
    target.email = null;
    target.country = null;
    target.warningTextView = null;
    target.balanceInTextView = null;
    target.pollingProgressLayout = null;
    target.progressTextView = null;
  }
}
