/*
 * ArrayAdapter that lets the base class inflate or reuse each row, then fills that row's icon,
 * name and detail views from a FileBrowserItem.
 */
package com.mitenex.photobank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

class FileBrowserAdapter extends ArrayAdapter {
	
	final FileBrowserActivity browser;

	FileBrowserAdapter(FileBrowserActivity browser, Context context, int rowLayout, int textViewId, List items) {
		super(context, rowLayout, textViewId, items);
		this.browser = browser;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View inflated = super.getView(position, convertView, parent);
		
		// A recycled row already carries its holder, so findViewById runs once per row view
		// instead of on every bind.
		FileItemViewHolder holder = (FileItemViewHolder) inflated.getTag();
		if (holder == null){
			holder = new FileItemViewHolder(browser, inflated);
			inflated.setTag(holder);
		}
		
		// An id of -1 marks an item with no icon; GONE hides the view and frees its space in the
		// layout.
		if (((FileBrowserItem)getItem(position)).getIconResId() != -1) {
			holder.icon.setImageResource(((FileBrowserItem)getItem(position)).getIconResId());
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		holder.fileName.setText(((FileBrowserItem)getItem(position)).getName());
		holder.lastModified.setText(((FileBrowserItem)getItem(position)).getDetail());
		
		return inflated;
	}
}
