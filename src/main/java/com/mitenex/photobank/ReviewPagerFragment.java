/*
 * Shows the host activity's item list as pages of thumbnail grids. onCreateView reads the item
 * count and row count. A PagerLayoutListener then waits for the pager's first usable layout. It
 * fills the two per-page maps, sets the cell size and page count, and installs a GridPagerAdapter.
 * Until then ready stays false and child pages draw nothing.
 */
package com.mitenex.photobank;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenex.photobank.imaging.ImageFetcher;
import com.mitenex.photobanklite.R;

import java.util.List;

public class ReviewPagerFragment extends Fragment implements PagerParent
{
    private static final String TAG = ReviewPagerFragment.class.getName();

    int rows = 0;
    int itemCount = 0;
    int pageCount = 0;
    int cellSize = 0;
    /**
     * Keyed by page number; PagerLayoutListener fills it and GridPagerAdapter.getItem reads it.
     */
    SparseArray widthsByPage = null;
    SparseArray indexesByPage = null;

    private ReviewHost host = null;

    GridPagerAdapter adapter = null;
    ViewPager pager = null;

    /**
     * Each ThumbnailGridFragment checks this before it builds its view.
     */
    public volatile boolean ready = false;

    @Override
    public boolean isReady()
    {
        return ready;
    }

    @Override
    public List getItems()
    {
        return host.getItems();
    }

    @Override
    public ImageFetcher getImageFetcher() {
        return host.getImageFetcher();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement ReviewHost. Otherwise host stays null, and getItems or
        // getImageFetcher throw.
        try {
            host = (ReviewHost) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Parent activity doesn't support required interface", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The maps are new for each creation, so layout from an earlier instance never carries
        // over.
        widthsByPage = new SparseArray();
        indexesByPage = new SparseArray();
        ready = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.review_pager, container, false);
        pager = (ViewPager) v.findViewById(R.id.review_pager);
        // A null list counts as zero.
        itemCount = (host.getItems() != null) ?
             host.getItems().size() : 0;
        // Rows come from a resource integer; PagerLayoutListener divides the pager height by it,
        // so it must be nonzero.
        rows = getResources().getInteger(R.integer.rows);

        pager.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(this));

        return v;
    }
}
