/*
 * Inflates layout_livebg into this LinearLayout, so that layout can be mounted as one view.
 */
package com.milerio.module.appointment.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.milerio.R;

public class HomeLiveBgView extends LinearLayout {
  public HomeLiveBgView(Context context) {
    super(context);
    inflate(context, R.layout.layout_livebg ,this);
  }
}
