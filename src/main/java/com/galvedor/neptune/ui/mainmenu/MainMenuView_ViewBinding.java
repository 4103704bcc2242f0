/*
 * Binds MainMenuView's headerLayout and itemsLayout fields to the views with matching ids in a
 * source view; the one-argument constructor uses the target itself as that source. unbind clears
 * both fields and drops the target, so a second call throws IllegalStateException.
 */
package com.galvedor.neptune.ui.mainmenu;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvedor.neptune.R;

public class MainMenuView_ViewBinding implements Unbinder {
  private MainMenuView target;

  public MainMenuView_ViewBinding(MainMenuView target) {
    this(target, target);
  }

  public MainMenuView_ViewBinding(MainMenuView target, View source) {
    this.target = target;

    // The lookup throws if a required view is missing or has another type.
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.headerLayout, "field 'headerLayout'", LinearLayout.class);
    target.itemsLayout = Utils.findRequiredViewAsType(source, R.id.itemsLayout, "field 'itemsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainMenuView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerLayout = null;
    target.itemsLayout = null;
  }
}
