/*
 * Draws four white bars whose heights step through a cycle on each frame, redrawing every 150 ms
 * while the view is shown.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 视听模式的标志：几根跳动的音柱，只在显示时刷新
 */
public class MusicAnimation extends View {

	private static final int BARS = 4;
	private static final long FRAME_DELAY = 150;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mFrame;

	public MusicAnimation(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);
	}

	public MusicAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The width is split into eight slots and bar i starts at 2i+0.5 slots, e.g. width 80 puts
		// bar 1 from 25 to 35.
		float barWidth = getWidth() / (BARS * 2f);
		for (int i = 0; i < BARS; i++) {
			// 每根音柱的高度在1/4到满高之间循环
			int step = (mFrame + i * 3) % 8;
			// Steps 0 to 7 give levels 0.25, 0.5, 0.75, 1, 1, 0.75, 0.5, 0.25, and each bar runs 3
			// steps ahead of the one before it.
			float level = (step < 4 ? step + 1 : 8 - step) / 4f;
			float left = barWidth * (2 * i + 0.5f);
			canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), mPaint);
		}
		if (isShown()) {
			mFrame++;
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
