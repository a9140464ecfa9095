package com.welmeto.unopointcustsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose last child is a panel below the main content; the panel is opened
 * (EXPANDED) or closed (COLLAPSED) through setPanelState.
 */
public class SlidingUpPanelLayout extends LinearLayout {

	public enum PanelState {
		EXPANDED, COLLAPSED
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanelState(PanelState state) {
		// Needs at least one child. With none, getChildAt(-1) returns null and setVisibility
		// throws.
		View panel = getChildAt(getChildCount() - 1);
		// GONE rather than INVISIBLE, so a closed panel takes no space.
		panel.setVisibility(state == PanelState.EXPANDED ? View.VISIBLE : View.GONE);
	}
}
