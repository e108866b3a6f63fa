/*
 * Text view that draws its label with a soft shadow. When storage stats are set and the view is
 * enabled, it also draws a grey rounded badge in the top-right corner that reads the free space
 * followed by " free". initPaints sizes the badge once from the overlay text size, and onDraw
 * rebuilds the badge text and width on every draw.
 */
package com.mitenex.photobank.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitenex.photobank.storage.StorageStats;
import com.mitenex.photobanklite.R;

/**
 * Custom TextView that shows the free space as overlay in the upper right corner.
 *
 */
public class FolderTextView extends TextView {

	private StorageStats storageStats = null;
	private Paint backgroundPaint = null; 
	private Paint textPaint = null;
	private FontMetrics fontMetrics = null;
	private int overlayHeight = 0;
	private int textPadding = 0;
	private float charWidth = 0;
	private RectF overlayRect = null;
	private String overlayText = null;

	public FolderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public FolderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public FolderTextView(Context context) {
		super(context);
		initPaints();
	}
	
	private void initPaints() {

		fontMetrics = new FontMetrics();
		Rect rect = new Rect();
		overlayRect = new RectF();
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.GRAY);
		backgroundPaint.setAlpha(150);
		backgroundPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(200);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);

		int textSize = getResources().getDimensionPixelSize(R.dimen.folder_overlay_textsize);
		textPaint.setTextSize(textSize);
		textPaint.getFontMetrics(fontMetrics);
		textPaint.getTextBounds("a", 0, 1, rect);

		this.charWidth = textPaint.measureText("a");
		// Horizontal padding is two widths of "a", rounded; a width of 7.3 px gives 15 px.
		textPadding = (int)((2 * charWidth) + 0.5f);

		float paintTextSize = textPaint.getTextSize();
		// Badge height is the text size plus the height of "a"; size 20 and height 11 give 31 px.
		overlayHeight = (int)((paintTextSize + rect.height() +0.5f));
	}

	public StorageStats getStorageStats() {
		return storageStats;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The shadow is set on the view's own paint before every draw of the main text.
		getPaint().setShadowLayer(1, 1, 1, 0xbf000000);
		getPaint().setShader(null);
		super.onDraw(canvas);
		
		// New stats only appear at the next redraw; setStorageStats just stores them.
		if(storageStats != null && isEnabled()) {
			overlayText = storageStats.freeText + " free";
			float textWidth = textPaint.measureText(overlayText);
			int overlayWidth = (int)((textPadding + textWidth + 0.5f));
			
			// Anchored to the top-right corner: overlayWidth wide and overlayHeight tall.
			overlayRect.set(getWidth() - overlayWidth, 0, getWidth(), overlayHeight);
			canvas.drawRoundRect(overlayRect, 5, 5, backgroundPaint);
			// Centres the text vertically: ascent is negative, so with centre 15.5, ascent -18.6
			// and descent 4.9 the baseline lands at 22.35.
			float y = overlayRect.centerY()	+ (-(fontMetrics.ascent + fontMetrics.descent) / 2);
			canvas.drawText(overlayText, overlayRect.centerX(), y, textPaint);
		}
		
	}

	public void setStorageStats(StorageStats storageStats) {
		this.storageStats = storageStats;
	}

}
