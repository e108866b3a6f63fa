/*
 * Builds one page of the thumbnail grid as a table of rows by columns, using the widths and item
 * columns that PagerLayoutListener worked out. newInstance packs the layout into arguments, and
 * onCreate unpacks them and finds the parent fragment. onCreateView lays out each cell, then loads
 * thumbnails in column order through the parent's image fetcher or shows a placeholder.
 */
package com.mitenex.photobank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.mitenex.photobank.components.ThumbnailView;
import com.mitenex.photobank.imaging.MediaFileInfo;
import com.mitenex.photobank.imaging.MediaInfoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThumbnailGridFragment extends Fragment
{ 
    private int rows = 0;
    private int cells = 0;
    private int cellSize = 0;
    /**
     * These are parallel lists: entry j gives the width of page column j and the item column it
     * shows.
     */
    private List colsWidths = null, colsIdxes = null;
    private PagerParent parent = null;

    static ThumbnailGridFragment newInstance(int rows, int cells, int cellSize, List colsWidths, List colsIdxes)
    {
        ThumbnailGridFragment f = new ThumbnailGridFragment();
        // Supply rows, cells and column layout as arguments.
        Bundle args = new Bundle();
        args.putInt("rows", rows);
        args.putInt("cells", cells);
        args.putInt("cellSize", cellSize);
        // The lists must be ArrayLists of Integer, as PagerLayoutListener builds them, or this
        // cast throws.
        args.putIntegerArrayList("colsWidths", (ArrayList)colsWidths);
        args.putIntegerArrayList("colsIdxes", (ArrayList)colsIdxes);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            rows = args.getInt("rows");
            cells = args.getInt("cells");
            cellSize = args.getInt("cellSize");
            colsWidths = args.getIntegerArrayList("colsWidths");
            colsIdxes = args.getIntegerArrayList("colsIdxes");
        }
        // The parent fragment must implement PagerParent.
        parent  = (PagerParent)getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TableLayout view = null;
        // Until the parent's layout is done, the page has no view at all.
        if ( ! parent.isReady() )
            return view;
        // Keys j * rows + i sort cells column by column, so images load in that order.
        Map viewsByIdx = new TreeMap();
        Integer idx;
        MediaFileInfo fi;
        MediaInfoFactory ifact = MediaInfoFactory.getInstance();
        List items = parent.getItems();
        view  = new TableLayout(getActivity());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        for ( int i = 0; i < rows; i++ )
        {
            TableRow row = new TableRow(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            ThumbnailView v;
            Integer width;
            for ( int j = 0; j < colsWidths.size(); j++ )
            {
                width = (Integer)colsWidths.get(j);
                idx = (Integer)colsIdxes.get(j);
                v = new ThumbnailView(getActivity());
                // A narrow first column is the rest of a column cut at the previous page edge:
                // with cellSize 100 and width 250, page 0 ends on column 2 at width 50 and page 1
                // starts with it at width 50.
                if ( (width < cellSize) && (j == 0) )
                	v.setShifted();
                // Each cell's tag is its item index; with 3 rows, row 1 of item column 2 is item
                // 7.
                v.setTag(idx * rows + i);
                row.addView(v, new TableRow.LayoutParams(width, cellSize));
                viewsByIdx.put(j * rows + i, v);
            }
            view.addView(row);
        }

        for ( Object jdx : viewsByIdx.keySet() )
        {
            View vv = (View)viewsByIdx.get(jdx);
            // Cells past the last item stay empty.
            if ( (Integer)vv.getTag() >= cells )
                continue;
            ThumbnailView tv = (ThumbnailView)vv;
            String itm = (String)items.get(((Integer)vv.getTag()));
            fi = ifact.getFileInfo(itm);
            // The tag is replaced by file info once the item index has been read.
            tv.setTag(fi);
            if ( parent.getImageFetcher() != null )
                parent.getImageFetcher().loadImage(itm, tv, cellSize, fi);
            else {
                tv.setImageResource(fi.placeholderRes);
                tv.setImageLevel(cellSize);
            }
        }
        return view;
    }
}
