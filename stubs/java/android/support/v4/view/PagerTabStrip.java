package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Small replacement of support-v4's PagerTabStrip (newer than the r7 served here) on r7's
 * PagerTitleStrip: title colours, an indicator bar under the current title and, when asked, a thin
 * underline across the whole strip.
 */
public class PagerTabStrip extends PagerTitleStrip {

	private static final int SIDE_ALPHA = 0x99;

	private final Paint paint = new Paint();
	private final float density;
	private int indicatorColor = 0xFF33B5E5;
	private boolean drawFullUnderline = true;

	/**
	 * Side titles ignore taps here; in support-v4 a tap moves the pager one page.
	 */
	public PagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
	}

	public void setTextColor(int color) {
		int sideColor = (SIDE_ALPHA << 24) | (color & 0xFFFFFF);
		// PagerTitleStrip adds its previous, current and next titles in that order.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == 1 ? color : sideColor);
		}
	}

	public void setTabIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setDrawFullUnderline(boolean drawFull) {
		drawFullUnderline = drawFull;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int bottom = getHeight();
		paint.setColor(indicatorColor);
		if (drawFullUnderline) {
			canvas.drawRect(0, bottom - density, getWidth(), bottom, paint);
		}
		View current = getChildAt(1);
		canvas.drawRect(current.getLeft(), bottom - 3 * density, current.getRight(), bottom, paint);
	}
}
