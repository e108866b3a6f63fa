/*
 * Binds cursor rows to spinner item and dropdown views, showing each row's name column in Sherlock
 * spinner layouts.
 */
package com.mitenex.photobank;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitenex.photobanklite.R;

public final class SpinnerCursorAdapter extends CursorAdapter {

	final ReviewActivity activity;
    /**
     * Kept for inflating; the views use it rather than the context passed to each call.
     */
    private Context context;
    public SpinnerCursorAdapter(ReviewActivity activity, Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
		this.activity = activity;
        this.context = context;
    }

    public void bindView(View view, Context context, Cursor c)
    {
        // The cursor must have a name column; getColumnIndex returns -1 otherwise, and getString
        // then fails.
        int nameIndex = c.getColumnIndex("name");
        String name = c.getString(nameIndex);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(name);
	}

    public View newDropDownView(Context context, Cursor c, ViewGroup parent)
     {
        // Both views must contain android.R.id.text1, which bindView fills.
        return LayoutInflater.from(this.context).inflate(R.layout.sherlock_spinner_dropdown_item, parent, false);
    }

    public View newView(Context context, Cursor c, ViewGroup parent)
     {
        return LayoutInflater.from(this.context).inflate(R.layout.sherlock_spinner_item, parent, false);
    }
}
