/*
 * An ImageView that draws its drawable cropped to fill the view and, when its tag is a
 * MediaFileInfo, overlays the file name, size, an optional duration and a play icon for audio or
 * video. onMeasure stores the image and view sizes, and onDraw uses them to build the scale and
 * offset matrix, so drawing depends on a measure pass having run first. A click opens the tagged
 * file in an external viewer chosen by MIME type. The loader task for the bitmap is held only
 * through a weak reference, which callers set and read.
 */
package com.mitenex.photobank.components;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.mitenex.photobank.imaging.MediaFileInfo;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobank.util.MediaKinds;
import com.mitenex.photobank.util.ToastHelper;
import com.mitenex.photobanklite.R;

import java.lang.ref.WeakReference;

public class ThumbnailView extends ImageView implements View.OnClickListener  {
	/**
	 * Filled in by onMeasure when a drawable is present. fitHeight always equals viewHeight and is
	 * used as the width of the square box the image is fitted into.
	 */
	private int fitHeight, viewWidth, viewHeight, imageWidth, imageHeight;
	
	private final String ellipsis = "...";
	/**
	 * Once set it is never cleared here. It moves the image and the labels left by fitHeight -
	 * viewWidth, so the right part of the square box is shown.
	 */
	private boolean shifted = false;
	private Matrix matrix = new Matrix();
	private Object currentTag;
	private MediaFileInfo item = null;
	private Paint iconPaint = null, backgroundPaint = null, textPaint = null; 
	private Paint.FontMetrics fontMetrics = null;
	private int lineHeight = 0;
	private int textPadding = 0;
	private float charWidth = 0, ellipsisTextWidth = 0;
	private Rect textBounds = null;
	/**
	 * Weak, so the view does not keep a finished or abandoned task alive.
	 */
	private WeakReference bitmapWorkerTaskRef = null;
	private GestureDetector gestureDetector = null;
	
	public ThumbnailView(Context context) {
		super(context);
		
		fontMetrics = new Paint.FontMetrics();
		Rect glyphBounds = new Rect();

		iconPaint = new Paint();
		iconPaint.setColor(Color.WHITE);
		iconPaint.setAlpha(100);
		iconPaint.setAntiAlias(true);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.GRAY);
		backgroundPaint.setAlpha(150);
		backgroundPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(200);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		// Converts 10 dp to pixels for the current density and truncates the result to whole
		// pixels.
		textPaint.setTextSize( (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))); 
		
		textPaint.getFontMetrics(fontMetrics);
		textPaint.getTextBounds("a", 0, 1, glyphBounds);

		
		charWidth = textPaint.measureText("a");
		ellipsisTextWidth = textPaint.measureText(ellipsis);
		// The padding is two widths of "a", rounded. For example, a char width of 6.3 gives 13.
		textPadding = (int) (charWidth * 2 + 0.5f);
		// A line is the text size plus the height of the "a" glyph, rounded. For example, size 20
		// and glyph height 11 give 31.
		lineHeight = (int) (textPaint.getTextSize() + glyphBounds.height() + 0.5f);
		textBounds = new Rect();
		
		// The view is its own click listener, so every tap goes to openItem.
		setOnClickListener(this);
	}
	
	/**
	 * Does nothing unless the tag is a MediaFileInfo. The MIME type comes only from the file
	 * extension; if there is no mapping, or no app to view it, a toast is shown instead.
	 */
	private void openItem(Context context) {
		Object tagObj = getTag();
		if (tagObj != null && (tagObj instanceof MediaFileInfo)) {
			MediaFileInfo item = (MediaFileInfo) tagObj;
			String extension = FileUtils.getExtension(item.name);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (type != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);	
				intent.setDataAndType(FileUtils.toFileUri(item.path), type);
				// Lets the receiving app read the file URI it is handed.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastHelper.show(context, getResources().getString(R.string.no_mime));
				}
			} else
				ToastHelper.show(context, getResources().getString(R.string.no_mime));
		}
	}
	
	/**
	 * Draws a ring of the given radius, centred in width x height, and a filled triangle pointing
	 * right. Its corners lie on a circle of radius right = radius - 20. For radius 60, right is
	 * 40, widthFrac = sin30*40 = 20 and heightFrac is about 34.6. This gives corners (cx-20,
	 * cy-34.6), (cx+40, cy) and (cx-20, cy+34.6), an equilateral triangle.
	 */
	@SuppressLint("FloatMath")
	private void drawPlayButton(Canvas canvas, int width, int height, int radius) {
		double angle = Math.PI / 6; // 30 degrees
		int destX, destY, strokeWidth = 10;
		float right, widthFrac, heightFrac;
		
		right = radius - 10 - strokeWidth;
		widthFrac =  FloatMath.sin((float)angle) * right;
		heightFrac =  FloatMath.cos((float)angle) * right;
		destX = width / 2;
		destY = height / 2;
		// iconPaint is shared, so its style is switched to STROKE for the ring and back to FILL
		// before the path is drawn.
		iconPaint.setStrokeWidth(strokeWidth);
		iconPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(destX, destY, radius, iconPaint);
        
        iconPaint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        
        path.moveTo(destX - widthFrac, destY - heightFrac);
        path.lineTo(destX + right, destY);
        path.lineTo(destX - widthFrac, destY + heightFrac);
        path.lineTo(destX - widthFrac, destY - heightFrac);
        path.lineTo(destX - widthFrac, destY - heightFrac);
        canvas.drawPath(path, iconPaint);
	}
	
	/**
	 * Draws text centred on a grey box one lineHeight tall, with the box's top-left corner at
	 * destX, destY. With strip set and a box too wide, the box is clamped to fitWidth - 2. Leading
	 * characters are then cut, using the width of "a" as the estimate. For example, label width
	 * 150 (152 after adding 2), fitWidth 100, ellipsis width 12 and char width 8 give (152 - 100 +
	 * 12) / 8 = 8 characters removed.
	 */
	private void drawLabel(Canvas canvas, String label, int destX, int destY, int fitWidth, boolean strip) {
		int labelWidth = (int) (textPaint.measureText(label) + textPadding + 0.5f);
		
		textBounds.set(destX, destY, destX + labelWidth, destY + lineHeight);
		if (strip && labelWidth + 2 > fitWidth) {
			textBounds.set(destX, destY, destX + fitWidth - 2, destY + lineHeight);

			// cut the label from the start so it fits, prefixed with an ellipsis
			labelWidth += 2;
			int totalEllipsisWidth = (int) (ellipsisTextWidth + 0.5f);
			int emulatedWidth = (labelWidth - fitWidth + totalEllipsisWidth);
			int charsToStrip = (int) (emulatedWidth / charWidth + 0.5f);
			label = ellipsis + label.substring(charsToStrip);
		}
		
		canvas.drawRect(textBounds, backgroundPaint);
		// Offsetting the baseline by -(ascent + descent) / 2 centres the glyphs vertically on the
		// box's centre.
		canvas.drawText(label, textBounds.centerX(), textBounds.centerY() + ( - (fontMetrics.ascent + fontMetrics.descent) / 2.0f), textPaint);		
	}
	
	public void setShifted() {
		shifted = true;
	}

	public Object getBitmapWorkerTask() {
		return (bitmapWorkerTaskRef != null) ? bitmapWorkerTaskRef.get() : null;
	}
	
	@Override
	public void onClick(View v) {
		Context context = getContext();
		openItem(context);		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() != null) {
			float imageScale, dx, dy;
			
			int saveCount = canvas.save();
			
			// Cross-multiplication compares the aspect ratios without dividing. A relatively wider
			// image is scaled to the view height and centred horizontally with a negative dx that
			// crops its sides. For example, a 200x100 image in a 100-pixel-high view gives scale 1
			// and dx = -50. Otherwise the image is scaled to the box width and centred vertically.
			if (imageWidth * viewHeight > fitHeight * imageHeight) {
	            imageScale = (float) viewHeight / (float) imageHeight;
	            dx = (fitHeight - imageWidth * imageScale) * 0.5f;
	            dy = 0;
	        } else {
	            imageScale = (float) fitHeight / (float) imageWidth;
	            dx = 0;
	            dy = (viewHeight - imageHeight * imageScale) * 0.5f;
	        }
	
			matrix.setScale(imageScale, imageScale);
			
			if (shifted)
                matrix.postTranslate((int)(dx + 0.5f) - (fitHeight - viewWidth), (int)(dy + 0.5f));
			else
				matrix.postTranslate((int)(dx + 0.5f), (int)(dy + 0.5f));
			
			canvas.concat(matrix);
			// The bounds are set to the intrinsic size so that only the matrix scales the image.
			getDrawable().setBounds(0, 0, imageWidth, imageHeight);
			getDrawable().draw(canvas);
			
			// The state is restored before the labels so they are drawn without the image scale.
			canvas.restoreToCount(saveCount);
			
			currentTag = getTag();
			if (currentTag != null && (currentTag instanceof MediaFileInfo)) {
				item = (MediaFileInfo) currentTag;
				saveCount = canvas.save();
				float shiftX = fitHeight - viewWidth;
				// The shift is applied only when the box is wider than the view.
				if (shifted && shiftX > 0) canvas.translate(-shiftX, 0);
				
				// Only the name is shortened, to fit viewHeight. The size and duration lines are
				// stacked one lineHeight apart below it.
				drawLabel(canvas, item.name, 0, 0, viewHeight, true);
				
				drawLabel(canvas, FileUtils.formatByteCount(item.size, true), 0, lineHeight, viewHeight, false);
				if (item.type == MediaKinds.AUDIO || item.type == MediaKinds.VIDEO) {
					if (item.duration > 0) 
						drawLabel(canvas, FileUtils.formatDuration(item.duration), 0, 2 * lineHeight, viewHeight, false);
					// The icon is centred in a viewHeight square, with a radius of one third of
					// that size.
					drawPlayButton(canvas, viewHeight, viewHeight, viewHeight / 3);
				}
				
				canvas.restoreToCount(saveCount);
			}
		} else
			super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the drawable's intrinsic size as the minimum, and lets resolveSize reconcile it
		// with the parent's measure specs.
		if (getDrawable() != null) {
			imageWidth = getDrawable().getIntrinsicWidth();
			imageHeight = getDrawable().getIntrinsicHeight();
			
			int suggestedMinimumWidth = Math.max(imageWidth, getSuggestedMinimumWidth());
	        int suggestedMinimumHeight = Math.max(imageHeight, getSuggestedMinimumHeight());
	        viewWidth = resolveSize(suggestedMinimumWidth, widthMeasureSpec);
	        viewHeight = resolveSize(suggestedMinimumHeight, heightMeasureSpec);
	        fitHeight = viewHeight;
	        setMeasuredDimension(viewWidth, viewHeight);		
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the gesture detector when one is set. Otherwise the default handling applies, which
		// is what fires onClick.
		return (gestureDetector != null) ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
	}
	
	public void setBitmapWorkerTaskReference(WeakReference reference) {
		bitmapWorkerTaskRef = reference;
	}
}
