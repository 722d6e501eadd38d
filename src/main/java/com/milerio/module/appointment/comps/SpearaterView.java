/*
 * A plain separator that only inflates its layout and, on each requestLayout(), posts an
 * exact-size measure and layout pass at its current bounds.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.widget.LinearLayout;

import com.milerio.R;

public class SpearaterView extends LinearLayout {
	public SpearaterView(Context context) {
		super(context);
		inflate(context, R.layout.layout_part_spearate, this);
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
		post(measureAndLayout);
	}

	private final Runnable measureAndLayout = new Runnable() {
		@Override
		public void run() {
			measure(
					MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			layout(getLeft(), getTop(), getRight(), getBottom());
		}
	};
}
