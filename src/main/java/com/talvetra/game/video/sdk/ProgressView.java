/*
 * Draws a filled rectangle whose width is the media object's duration divided by maxDuration,
 * capped at full width, in a fixed green.
 */
package com.talvetra.game.video.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yixia.weibo.sdk.model.MediaObject;

/**
 * The recorded time against the maximum: a bar filled from the left.
 */
public class ProgressView extends View {
	private final Paint paint = new Paint();
	private MediaObject mediaObject;
	private int maxDuration;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	/**
	 * Neither setter redraws the view; the caller must call invalidate afterwards.
	 */
	public void setData(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until data is set and maxDuration is positive, which also avoids
		// dividing by zero.
		if (mediaObject == null || maxDuration <= 0) {
			return;
		}
		paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
		// For example, width 400, maxDuration 10000 and duration 2500 give a 100-pixel bar; both
		// values must use the same unit.
		canvas.drawRect(0, 0, getWidth() * (float) Math.min(mediaObject.getDuration(), maxDuration) / maxDuration,
				getHeight(), paint);
	}
}
