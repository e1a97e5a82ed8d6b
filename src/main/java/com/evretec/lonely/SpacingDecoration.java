/*
 * Converts dp to pixels once, as dp times display density rounded, and applies it to all four
 * sides of every item.
 */
package com.evretec.lonely;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space, given in dp, around each item.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;

	public SpacingDecoration(Context context, float dp) {
		// For example, 4 dp at density 1.5 gives 6 px.
		spacing = Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
	        RecyclerView.State state) {
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
