/*
 * insertShowcaseView builds the overlay for the view with the given id, adds it over the
 * activity's content and posts the show callback, so a listener set right after the call still
 * hears it; the options are ignored. onDraw rings the target only once it has a width, converting
 * window coordinates to the overlay's own.
 */
package com.github.espiandev.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small working replacement of ShowcaseView: a dimmed overlay on top of the activity's content
 * that rings the target view and shows a title, a text and an "OK" button; the button removes the
 * overlay and then tells the listener.
 */
public class ShowcaseView extends FrameLayout implements View.OnClickListener {

	private final View target;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] targetLocation = new int[2];
	private final int[] ownLocation = new int[2];
	private OnShowcaseEventListener listener;

	private ShowcaseView(Context context, View target, String title, String text) {
		super(context);
		this.target = target;
		float density = getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
		setClickable(true);
		setBackgroundColor(0xB4000000);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(4 * density);
		ringPaint.setColor(0xFFFFFFFF);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (24 * density);
		panel.setPadding(padding, padding, padding, padding);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(22);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		panel.addView(titleView);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(0xFFFFFFFF);
		textView.setTextSize(16);
		panel.addView(textView);
		Button button = new Button(context);
		button.setText("OK");
		button.setOnClickListener(this);
		panel.addView(button);
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public static ShowcaseView insertShowcaseView(int viewId, Activity activity, String title, String text, ConfigOptions options) {
		final ShowcaseView showcaseView = new ShowcaseView(activity, activity.findViewById(viewId), title, text);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(showcaseView);
		showcaseView.post(new Runnable() {
			@Override
			public void run() {
				if (showcaseView.listener != null) {
					showcaseView.listener.onShowcaseViewShow(showcaseView);
				}
			}
		});
		return showcaseView;
	}

	public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		((ViewGroup) getParent()).removeView(this);
		if (listener != null) {
			listener.onShowcaseViewHide(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (target != null && target.getWidth() > 0) {
			target.getLocationInWindow(targetLocation);
			getLocationInWindow(ownLocation);
			float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + ringPaint.getStrokeWidth() * 2;
			canvas.drawCircle(targetLocation[0] - ownLocation[0] + target.getWidth() / 2f,
					targetLocation[1] - ownLocation[1] + target.getHeight() / 2f, radius, ringPaint);
		}
	}

	/**
	 * Options of a showcase; this replacement has none to set.
	 */
	public static class ConfigOptions {
	}

	public interface OnShowcaseEventListener {

		void onShowcaseViewHide(ShowcaseView showcaseView);

		void onShowcaseViewShow(ShowcaseView showcaseView);
	}
}
