package com.mitenex.photobank;

import android.os.Build;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the items into pages of columns once the pager's size is known, then attaches the
 * adapter.
 */
class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final ReviewPagerFragment fragment;

    PagerLayoutListener(ReviewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout()
    {
        // Split the pager width into columns page by page until all cells are placed;
        // a column cut at a page edge continues with its remaining width on the next page.
        fragment.cellSize = (int) Math.floor(fragment.pager.getHeight() / fragment.rows);
        int width = fragment.pager.getWidth();
        // A pass with no width or no cell height places no cell: the split waits for the next one.
        if ( width <= 0 || fragment.cellSize <= 0 )
            return;
        // Cells are square. A height of 600 with 3 rows gives 200 both ways.
        int cellWidth = fragment.cellSize;
        int cellsDone = 0;
        List currCols, currIdxes;
        int page = 0, column = 0;

        // Each whole column places rows items.
        while ( cellsDone < fragment.itemCount )
        {
            currCols = new ArrayList();
            currIdxes = new ArrayList();
            fragment.indexesByPage.put(page, currIdxes);
            fragment.widthsByPage.put(page++, currCols);
            int currColWidth = cellWidth;
            int accumulated = width;
            while ( accumulated > 0 )
            {
                currIdxes.add(column);
                // A column that does not fit is cut to the remaining width and keeps its index, so
                // the next page starts with the same column.
                if ( accumulated < currColWidth )
                    currCols.add(accumulated);
                else
                {
                    cellsDone += fragment.rows;
                    currCols.add(currColWidth);
                    column++;
                }
                accumulated -= currColWidth;
                // Only a page's first column can be narrower than cellSize.
                if ( currColWidth < fragment.cellSize )
                    currColWidth = fragment.cellSize;
            }
            // The overshoot is what the next page shows of the cut column. With width 500 and cell
            // 200, a page holds 200, 200, 100, and the next page starts at 100. Zero means a full
            // column follows.
            cellWidth = Math.abs(accumulated);
            if ( cellWidth <= 0 )
                cellWidth = currColWidth;
        }
        // Holds the number of pages, which becomes the adapter's count.
        fragment.pageCount = page;
        // An empty list has no page and no image to size.
        if ( fragment.getImageFetcher() != null && page > 0 )
        {
            int approxColumns = 0;
            for ( int i = 0; i < page; i++ )
                approxColumns = Math.max(approxColumns, ((List)fragment.indexesByPage.get(i)).size());
            // Image size hint: rows times the most columns on any page, times 3.
            int approxMallocSize = fragment.rows * approxColumns * 3;
            fragment.getImageFetcher().setImageSize(approxMallocSize);
        }
        // Set before the adapter is attached so the pages it creates can render.
        fragment.ready = true;
        fragment.adapter = new GridPagerAdapter(fragment, fragment.getChildFragmentManager(), fragment.pageCount, fragment.rows);
        fragment.pager.setAdapter(fragment.adapter);
        // Removed after the first pass so the layout is computed only once.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            ObserverCompat.removeLayoutListener(fragment.pager.getViewTreeObserver(), this);
        } else {
            //noinspection deprecation
            fragment.pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
