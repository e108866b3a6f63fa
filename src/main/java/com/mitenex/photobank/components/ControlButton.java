/*
 * Compound view that shows a short status made of up to two icon-tagged text lines, a progress bar
 * with caption and one action button. showWithTag hides every part, walks the MessageBuilder's
 * items in order to pick and fill the views, collects them in visibleViews and only then makes
 * them visible. Button click listeners are registered by id through setButtonListener before a
 * show, and updateProgress later feeds the bar using the format text of the progress entry.
 * onMeasure caps the height at maxHeight when one is set.
 */
package com.mitenex.photobank.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenex.photobank.StyleAttributes;
import com.mitenex.photobanklite.R;

import java.util.ArrayList;
import java.util.List;

public class ControlButton extends RelativeLayout {
	
	private RelativeLayout progressContainer = null;
	private ProgressBar progressBar = null;
	private TextView progressText = null;
	private Button actionButton = null;
	private CtrlBtnTextView text1 = null;
	private CtrlBtnTextView text2 = null;
	private String progressFormat = null;
	private Drawable infoIcon = null;
	private Drawable warnIcon = null;
	private Drawable errorIcon = null;
	/**
	 * Views picked by the latest show call; it also tells which text line is already taken.
	 */
	private List visibleViews = null;
	/**
	 * Click listeners keyed by button id, looked up when a button entry is shown.
	 */
	private SparseArray listeners = null;
	/**
	 * Height cap in pixels; Integer.MAX_VALUE means no cap.
	 */
	private int maxHeight;
	/**
	 * Own tag store that getTag and setTag use instead of the view's tag; show resets it to null.
	 */
	private Object tag = null;

	public ControlButton(Context context) {
		this(context, null);
	}

	public ControlButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
		// Reads the first attribute of StyleAttributes.MaxHeightCtrlButton as a pixel size; when
		// it is absent, the default Integer.MAX_VALUE leaves the height uncapped.
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleAttributes.MaxHeightCtrlButton);
		maxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
		a.recycle();
	}
	
    public ControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default for the code-only constructors, which read no height attribute.
        maxHeight = Integer.MAX_VALUE;
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_button, this, true);
        text1 = (CtrlBtnTextView)findViewById(R.id.ctrl_text1);
        text2 = (CtrlBtnTextView)findViewById(R.id.ctrl_text2);
        progressBar = (ProgressBar)findViewById(R.id.ctrl_progress);
        progressContainer = (RelativeLayout)findViewById(R.id.ctrl_progress_container);
        progressText = (TextView)findViewById(R.id.ctrl_progress_text);
        actionButton = (Button)findViewById(R.id.ctrl_button);
		infoIcon = getResources().getDrawable(R.drawable.ic_msgbox_info);
		warnIcon = getResources().getDrawable(R.drawable.ic_msgbox_warn);
		errorIcon = getResources().getDrawable(R.drawable.ic_msgbox_error);
		visibleViews = new ArrayList();
		listeners = new SparseArray();
    }

    /**
     * Shows the builder's sequence of messages, progress bar or button.
     * At most two lines of text (info, warning or error) are shown.
     * A progress entry shows an extra view with the progress.
     * The action button is shown for an entry added with the addButton method.
     * 
     * @param builder the messages to show
     */
    public void show(MessageBuilder builder) {
    	showWithTag(builder, null);
    }
    
    public void showWithTag(MessageBuilder builder, Object tag) {
    	this.tag = tag;
    	text1.setVisibility(View.GONE);
    	text2.setVisibility(View.GONE);
    	progressContainer.setVisibility(View.GONE);
    	actionButton.setVisibility(View.GONE);
    	visibleViews.clear();
    
    	// Items are handled in the order they were added to the builder.
    	for(MessageItem item : (ArrayList<MessageItem>) builder.items) {
    		if(item.type == MessageType.INFO) {
    			// The first text entry takes text1 and every later one text2.
    			TextView target = visibleViews.contains(text1) ? text2 : text1;
    			target.setText(item.text);
    			target.setCompoundDrawablesWithIntrinsicBounds(infoIcon, null, null, null);
    			visibleViews.add(target);
    		} else if(item.type == MessageType.WARN) {
    			TextView target = visibleViews.contains(text1) ? text2 : text1;
    			target.setText(item.text);
    			target.setCompoundDrawablesWithIntrinsicBounds(warnIcon, null, null, null);
    			visibleViews.add(target);
    		} else if(item.type == MessageType.ERROR) {
    			TextView target = visibleViews.contains(text1) ? text2 : text1;
    			target.setText(item.text);
    			target.setCompoundDrawablesWithIntrinsicBounds(errorIcon, null, null, null);
    			visibleViews.add(target);
    		} else if(item.type == MessageType.PROGRESS) {
    			// Keeps the entry's text as the String.format pattern that updateProgress uses
    			// later.
    			progressFormat = item.text;
    			updateProgress(0,0);
    			visibleViews.add(progressContainer);
    		} else if(item.type == MessageType.BUTTON) {
    			actionButton.setText(item.text);
    			// An id with no registered listener yields null, so the button then does nothing
    			// when clicked.
    			actionButton.setOnClickListener((OnClickListener)listeners.get(item.buttonId));
    			visibleViews.add(actionButton);
    		}
    	}
    	
    	// Parts not picked above stay GONE from the reset at the start.
    	for(View view : (List<View>) visibleViews) {
    		view.setVisibility(View.VISIBLE);
    	}
    
    }
    
    /**
     * Call this before show, since show looks the listener up only while building the view.
     */
    public void setButtonListener(Integer buttonId, OnClickListener listener) {
    	listeners.put(buttonId, listener);
    }
    
    /**
     * Returns false and changes nothing unless the progress bar is actually on screen, which
     * isShown checks through all ancestors. Otherwise it sets the bar and, for progress 3 and max
     * 10 with a pattern such as "%d of %d", shows "3 of 10".
     */
    public boolean updateProgress(int progress, int max) {
    	boolean result = true;
    	if(!progressBar.isShown()) {
    		result = false;
    	} else {
	    	progressBar.setMax(max);
	    	progressBar.setProgress(progress);
	    	// Progress 0 clears the caption instead of formatting it.
	    	if(progress != 0) {
	    		progressText.setText(String.format(progressFormat, progress, max));
	    	} else {
	    		progressText.setText("");
	    	}
    	}
    	
    	return result;
    }

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// Example: maxHeight 120 and a parent offering AT_MOST 300 give AT_MOST 120; the mode is
		// kept, so EXACTLY 300 becomes EXACTLY 120. A spec no larger than the cap is passed on
		// unchanged.
		if(maxHeight > 0 && maxHeight < measuredHeight) {
			int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
}
