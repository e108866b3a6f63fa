/*
 * Loads the backed-up paths for one vendor in the background, then swaps in a fresh
 * ReviewPagerFragment that reads them from activity.items.
 */
package com.mitenex.photobank;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.database.LogFilter;
import com.mitenex.photobank.database.VendorBackupStats;
import com.mitenex.photobanklite.R;

import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
class ListLoadTask extends AsyncTask<Long, Void, List> {
		final ReviewActivity activity;

		ListLoadTask(ReviewActivity activity) {
			this.activity = activity;
		}

		@Override
		protected List doInBackground(Long ... params) {
			// Params must be the limit position and then the vendor id; a limit of 0 asks for all
			// entries, any other value for recent ones only.
			long lim = params[0];
			long vndId = params[1];
			VendorBackupStats stats = IncrementalLogDao.getInstance().getVendorStats(vndId);
			return IncrementalLogDao.getInstance().getBackedUpPaths(stats,
					lim == 0 ? LogFilter.ALL : LogFilter.RECENT, AppSettings.getInstance().getReviewOrder() );
		}

		@Override
		protected void onPostExecute(List result) {
			try {
				activity.items = result;
				// The old pager fragment is removed in the same transaction, so only one stays
				// under the tag.
				Fragment oldFrg = activity.getSupportFragmentManager().findFragmentByTag("viewPagerFragment");
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				if (oldFrg != null)
					ft.remove(oldFrg);
				ReviewPagerFragment viewPagerFragment = new ReviewPagerFragment();
				ft.add(R.id.content, viewPagerFragment, "viewPagerFragment");
				ft.commit();
			} catch ( Exception e ) {
				Log.w(ReviewActivity.TAG, "Probably the activity has gone ", e);
			}
		}
	}
