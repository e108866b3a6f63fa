/*
 * Screen for browsing backed-up media, with an action-bar item holding a limit spinner (all or
 * recent) and a vendor spinner filled from MediaCursorLoader's cursor. The loader's result reaches
 * showCursor, which either switches to the no-media view or fills the vendor spinner and starts
 * SelectionLoadTask. The items list survives configuration changes through the non-configuration
 * instance. Thumbnails load only if the setting was on at creation, and blinkRunnable is posted on
 * resume and removed on pause.
 */
package com.mitenex.photobank;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.imaging.ImageCacheParams;
import com.mitenex.photobank.imaging.ImageFetcher;
import com.mitenex.photobank.loader.MediaCursorLoader;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.util.ActivityNavigator;
import com.mitenex.photobanklite.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewActivity extends SherlockFragmentActivity 
							implements LoaderCallbacks<android.database.Cursor>,
							ReviewHost{
	
	final static String TAG = ReviewActivity.class.getName();
	
	/**
	 * Vendor spinner adapter, created in onCreateOptionsMenu; showCursor swaps the loader's cursor
	 * in and onLoaderReset swaps it out.
	 */
	private SpinnerCursorAdapter cursorAdapter = null;
	/**
	 * Limit spinner adapter with two fixed entries in this order: filter_all at position 0,
	 * filter_recent at position 1.
	 */
	ArrayAdapter filterAdapter = null;
	IcsSpinner limitSpinner = null;
	IcsSpinner vendorSpinner = null;
	
	/**
	 * Placeholder action item that carries both spinners as its action view; it is hidden when
	 * created and shown by showCursor once a cursor arrives.
	 */
	private MenuItem filterMenuItem = null;
	List items = null;

    /**
     * Kept so startLoad can tell whether a load is still running; each AsyncTask instance executes
     * only once, so every load gets a new one.
     */
    private ListLoadTask loadTask = null;
    private SelectionLoadTask selectionTask = null;
	
	private ImageFetcher photoLoader = null;
	
	// whether thumbnails load: the loadThumbnails setting when the activity was created
	private boolean loadThumbnails = true; 
	
	volatile boolean loading = false;
	/**
	 * Set by showCursor when the loader returns null; onPrepareOptionsMenu then hides the sort
	 * item.
	 */
	private boolean noMedia = false;


	boolean visible = true;
	ImageView adImage = null;
	AdView adView = null;
	Handler handler = null;
	Runnable blinkRunnable = new BlinkTask(this);
	
	/**
	 * spinner listener for limit spinner
	 */
	private IcsAdapterView.OnItemSelectedListener limitListener = new PositionSelectedListener(this);
	
	/**
	 * spinner listener for vendor spinner
	 */
	private IcsAdapterView.OnItemSelectedListener vendorListener = new IdSelectedListener(this);
	
	/* (non-Javadoc)
	 * @see com.mitenex.photobank.ReviewHost#getItems()
	 */
	@Override
	public List getItems(){
		return this.items;
	}
	
	/**
	 * Starts a ListLoadTask unless the previous one is still pending or running, in which case the
	 * call is dropped. limitMode is widened so both values pass as Long; for example, startLoad(1,
	 * 5) executes with 1L and 5L.
	 */
	public void startLoad(int limitMode, long vendorId){
		if (this.loadTask == null
				|| this.loadTask.getStatus() == AsyncTask.Status.FINISHED){
	         this.loadTask = new ListLoadTask(this);	
	         this.loadTask.execute((long)limitMode, vendorId);			        	        
		}
	}
	
	public void showCursor(Loader<Cursor> loader, Cursor data){
		if (data == null){
	    	// found no media - make this activity useless
	     	findViewById(R.id.content).setVisibility(View.GONE);
    	    findViewById(R.id.no_media).setVisibility(View.VISIBLE);
    	    noMedia = true;
    	    invalidateOptionsMenu();
	    } else {
			// there are some items in DB
			// enable menu items
			this.filterMenuItem.setVisible(true);
			this.cursorAdapter.swapCursor(data);
	    	// initiate loading records for handling association between List elements and cursor

	    	if (this.items == null
	    			&& (this.selectionTask == null
	    				|| this.selectionTask.getStatus() == AsyncTask.Status.FINISHED)){
	    		// - preload recent items 
		    	    this.selectionTask = new SelectionLoadTask(this);	
		    	    // The launching intent's extras decide the selection: recent defaults to false
		    	    // and vendorId to -1 when absent.
		    	    this.selectionTask.execute(getIntent().getBooleanExtra("recent", false),
			        	        getIntent().getLongExtra("vendorId", -1));
	    	}
	    	
	    	// Looper.myQueue() is the calling thread's queue, here the main one, so
	    	// IdleReadyHandler runs once that queue has no pending messages. Each non-null cursor
	    	// adds another idle handler.
	    	Looper.myQueue().addIdleHandler(new IdleReadyHandler(this));

	    }

	}	
	/* (non-Javadoc)
	 * @see com.mitenex.photobank.ReviewHost#getImageFetcher()
	 */
	@Override
	public ImageFetcher getImageFetcher(){
		return this.photoLoader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
		
	   this.setContentView(R.layout.review);
	   
	   this.handler = new Handler();

	   this.adImage = (ImageView)this.findViewById(R.id.myAdView);
	   this.adImage.setOnClickListener(new AdClickListener(this));
	   
	   this.adView = (AdView)findViewById(R.id.adView);
	   AdRequest adRequest = new AdRequest();
	       
	   // A default AdRequest is sent as soon as the view is found; the ad view is destroyed in
	   // onDestroy.
	   this.adView.loadAd(adRequest);

	    // We need media files after stop/start
	    // and we don't need storage related operations in destroy/create cycle
	    items = (List)getLastCustomNonConfigurationInstance();
	    
        // The AppSettings and IncrementalLogDao singletons are set up here only while still empty,
        // so whichever screen starts first in the process fills them. This happens before the
        // settings reads below.
        if (AppSettings.getInstance().prefs == null){
         	// get SharedPreferences and put it to our cache
        	SharedPreferences prefsStore = this.getSharedPreferences(
        			"com.mitenex.photobanklite.Prefs", Context.MODE_PRIVATE);
        	AppSettings.getInstance().setPrefs(prefsStore);
        }

        if (IncrementalLogDao.getInstance().helper == null){
        	IncrementalLogDao.getInstance().init(	
        			this.getApplicationContext());
        }


		// Captured once; onResume compares it with the current setting and restarts the activity
		// if it changed. With it off, photoLoader stays null and getImageFetcher returns null.
		this.loadThumbnails = AppSettings.getInstance().isLoadThumbnails();

		if (this.loadThumbnails){
			ImageCacheParams cacheParams = new ImageCacheParams(this,
					"thumbs");

			cacheParams.setMemCacheSizePercent(0.2f);
			// The disk cache setting is multiplied by 1024*1024, so a value of 50 gives
			// 52,428,800.
			cacheParams.setDiskCacheSize(
					1024*1024*AppSettings.getInstance().getDiscCacheSize());

			// The ImageFetcher takes care of loading images into our ImageView children asynchronously
			this.photoLoader = new ImageFetcher(this, 0.6f);
			this.photoLoader.init(getSupportFragmentManager(), cacheParams);
			this.photoLoader.setFadeIn(false);
		}
	      
	   // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is handed to
	   // ActivityNavigator.goToMain.
	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    return new MediaCursorLoader(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.review_menu, menu);

        // turn off delete log item
    	menu.findItem(R.id.delete).setVisible(false);

    	// put "placeholder"
	    this.filterMenuItem = menu.add(0, 0, 100, null);
	    // Must manually tell it to always be an action, providing an icon is not enough.
	    this.filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    // now turn it off
	    this.filterMenuItem.setVisible(false);

	    final ActionBar actionBar = getSupportActionBar();
	    List<String> spinnerArray = new ArrayList<String>();

	    spinnerArray.add(getString(R.string.filter_all));
	    spinnerArray.add(getString(R.string.filter_recent));

	    LayoutInflater layoutInflater;
	    // From Ice Cream Sandwich on, the adapters and the inflater use the action bar's themed
	    // context so spinner rows match its theme; older versions use the activity.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	this.cursorAdapter = new SpinnerCursorAdapter(this, actionBar.getThemedContext(), null, true);
	    	this.filterAdapter = new ArrayAdapter(
	    			actionBar.getThemedContext(), R.layout.sherlock_spinner_item, spinnerArray);

	    	layoutInflater = (LayoutInflater)actionBar.getThemedContext()
	    			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    } else {
	    	this.cursorAdapter = new SpinnerCursorAdapter(this, this, null, true);
	    	this.filterAdapter = new ArrayAdapter(
	    			this, R.layout.sherlock_spinner_item, spinnerArray);
	    	layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    
	    this.filterAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

	    // now set actionbar view with spinners
	    View customNav = layoutInflater.inflate(R.layout.review_filter, null, false);

        this.limitSpinner = (IcsSpinner)customNav.findViewById(R.id.limit);
        this.limitSpinner.setAdapter(this.filterAdapter);
        this.limitSpinner.setOnItemSelectedListener(this.limitListener);

        this.vendorSpinner = (IcsSpinner)customNav.findViewById(R.id.vendor);
        this.vendorSpinner.setAdapter(this.cursorAdapter);
        this.vendorSpinner.setOnItemSelectedListener(this.vendorListener);        

        this.filterMenuItem.setActionView(customNav);

	    // Started last, so when onLoadFinished calls showCursor, the adapters and filterMenuItem
	    // it touches are already set.
	    this.getSupportLoaderManager().initLoader(0, null, this);

	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
	       // Cancel threads etc.
        if (this.photoLoader != null){
        	this.photoLoader.pause();
        	this.photoLoader.stop();
        }
        this.adView.destroy();	
        super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		showCursor(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Takes the cursor out of the vendor adapter when the loader resets, so the adapter stops
		// reading a cursor the loader is releasing.
		this.cursorAdapter.swapCursor(null);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		boolean result = true;
	    
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	        		result = ActivityNavigator.getInstance()
                				.goToMain(ReviewActivity.this);
	        	break;
	        case R.id.refresh:
	            // Refresh finishes this instance and starts a new one with the same intent and
	            // extras. As that is not a configuration change, the new instance starts with
	            // items null.
	            finish();
	            this.startActivity(this.getIntent());
	        	break;
	        case R.id.settings:
	            // show settings dialog
	            result = ActivityNavigator.getInstance()
            					.openPreferences(ReviewActivity.this);
	        	break;
	        case R.id.about:
	            // show about dialog
	        	result = ActivityNavigator.getInstance()
        					.showAbout(ReviewActivity.this);
	        	break;
	        case R.id.sort_by_date_asc:
	        	item.setChecked(true);
	        	// Review orders are stored as 0 date ascending, 1 date descending, 2 file name
	        	// ascending and 3 file name descending; onPrepareOptionsMenu maps them back to
	        	// these items. The screen is then restarted under the new setting.
	        	AppSettings.getInstance().setReviewOrder(0);
	        	finish();
	            this.startActivity(this.getIntent());
	        	break;
	        case R.id.sort_by_date_desc:
	        	item.setChecked(true);
	        	AppSettings.getInstance().setReviewOrder(1);
	        	finish();
	            this.startActivity(this.getIntent());
	        	break;
	        case R.id.sort_by_filename_asc:
	        	item.setChecked(true);
	        	AppSettings.getInstance().setReviewOrder(2);
	        	finish();
	            this.startActivity(this.getIntent());
	        	break;
	        case R.id.sort_by_filename_desc:
	        	item.setChecked(true);
	        	AppSettings.getInstance().setReviewOrder(3);
	        	finish();
	            this.startActivity(this.getIntent());
	        	break;
	        case R.id.log:
	            // Log view
	            result = ActivityNavigator.getInstance()
            						.openLog(ReviewActivity.this);
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
	        	break;
	    }
	    
	    return result;
	    
	}
	@Override
	public void onPause() {
       if (this.photoLoader != null){
    		this.photoLoader.setExitTasksEarly(true);
            this.photoLoader.resume();           
            
        }

        // Drops pending blink posts while the screen is not in front; onResume posts blinkRunnable
        // again.
        this.handler.removeCallbacks(this.blinkRunnable);
       	super.onPause();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With no media, the sort item is hidden if the menu has it. Otherwise the stored order
		// checks its item, and a value outside 0 to 3 checks none.
		if (this.noMedia){
			MenuItem sort = menu.findItem(R.id.sort);
			if (sort != null){
				sort.setVisible(false);
			}
		} else {
			switch(AppSettings.getInstance().getReviewOrder()){
	        case 0:
	        		menu.findItem(R.id.sort_by_date_asc).setChecked(true);
	        	break;
	        case 1:
	        		menu.findItem(R.id.sort_by_date_desc).setChecked(true);
	        	break;
	        case 2: 
	        		menu.findItem(R.id.sort_by_filename_asc).setChecked(true);
	        	break; 
	        case 3:
	        		menu.findItem(R.id.sort_by_filename_desc).setChecked(true);
	        	break;  
	        default:
	        	break;
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    public void onResume() {

 	   super.onResume();
 	   
 	   if (this.photoLoader != null){
            this.photoLoader.setExitTasksEarly(false);
        }
 	   
 	   // restart if the thumbnail setting has changed
 	   if (this.loadThumbnails != AppSettings.getInstance().isLoadThumbnails()){
 		   this.finish();
  	       this.startActivity(this.getIntent());
 	   }
 	   
		this.handler.post(this.blinkRunnable);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
      // The same list comes back through getLastCustomNonConfigurationInstance in onCreate after a
      // configuration change.
      return this.items;
    }

}
