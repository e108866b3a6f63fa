package com.mitenex.photobank.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This {@link TextView} sets the shadow layer to get a 'shadow' of the text.
 *
 */
public class CtrlBtnTextView extends TextView {

	public CtrlBtnTextView(Context context) {
		super(context);
	}

	public CtrlBtnTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CtrlBtnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Set before every draw: blur radius 1, offset (1, 1), black at alpha 0xbf. Any shader is
		// cleared so the text draws in plain colour.
		getPaint().setShadowLayer(1, 1, 1, 0xbf000000);
		getPaint().setShader(null);
		super.onDraw(canvas);
	}

}
