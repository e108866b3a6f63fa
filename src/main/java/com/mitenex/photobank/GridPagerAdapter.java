/*
 * Supplies the review pager's pages, building each as a ThumbnailGridFragment from the column
 * layout that ReviewPagerFragment computed.
 */
package com.mitenex.photobank;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

class GridPagerAdapter extends FragmentStatePagerAdapter
{
    final ReviewPagerFragment fragment;
    /**
     * Both stay 0 with the two-argument constructor, so such an adapter has no pages.
     */
    int pageCount = 0, rows = 0;

    public GridPagerAdapter(ReviewPagerFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    public GridPagerAdapter(ReviewPagerFragment fragment, FragmentManager fm, int pageCount, int rows)
    {
        this(fragment, fm);
        this.pageCount = pageCount;
        this.rows = rows;
    }

    @Override
    public Parcelable saveState()
    {
        // Returning null saves no page state, so pages are rebuilt from the fragment's layout
        // maps.
        return null;
    }

    @Override
    public int getCount()
    {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Both maps must hold an entry for every position below pageCount; a missing one passes
        // null lists on.
        return ThumbnailGridFragment.newInstance(rows, fragment.itemCount, fragment.cellSize, (List)fragment.widthsByPage.get(position), (List)fragment.indexesByPage.get(position));
    }
}
