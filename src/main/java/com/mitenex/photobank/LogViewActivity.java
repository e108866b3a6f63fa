/*
 * Shows the text held by AppLog in a scrolling view, or an empty-state message when there is no
 * text. onCreate fills the view once, and onStart posts a ScrollToBottomRunnable to the scroll
 * view. The options menu merges the common menu with the log viewer menu and hides the log and
 * delete items. Home goes to the main screen when the activity was opened with the senderNotif
 * extra, and otherwise just finishes. clear_log opens a confirmation dialog only while the text
 * view has content.
 */
package com.mitenex.photobank;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mitenex.photobank.logging.AppLog;
import com.mitenex.photobank.util.ActivityNavigator;
import com.mitenex.photobanklite.R;

/**
 * Displays app log.
 */

public class LogViewActivity extends SherlockFragmentActivity {

    TextView logText;
    ScrollView scrollView;

    final void showEmptyState() {
        // Looks up the scroll view by id because showEmptyState runs in onCreate before the
        // scrollView field is assigned.
        findViewById(R.id.scroll).setVisibility(View.GONE);
        findViewById(R.id.no_log_entries).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_view);
        logText = (TextView) findViewById(R.id.log);

        //load the log
        CharSequence logTextString = AppLog.getInstance().getText();
        // A null or zero-length log takes the empty-state branch, and logText keeps no text.
        if (logTextString != null && logTextString.length() != 0) {
            //fill with data
            logText.setText(AppLog.getInstance().getText());
        } else {
            //no log entries yet so show information to user
            showEmptyState();
        }

        // Assigned here so the field is set before onStart, which the lifecycle always runs after
        // onCreate.
        scrollView = (ScrollView) findViewById(R.id.scroll);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate common
        new MenuInflater(this).inflate(R.menu.common, menu);
        //inflate current menu
        new MenuInflater(this).inflate(R.menu.log_viewer, menu);
        //hide irrelevant items
        menu.findItem(R.id.log).setVisible(false);
        // Both hidden items come from the inflated menus.
        menu.findItem(R.id.delete).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true; //simplify logic by assuming true and preset here
        switch (item.getItemId()) {
            case android.R.id.home:
                // senderNotif defaults to false, so a plain launch just finishes.
                if (getIntent().getBooleanExtra("senderNotif", false)) {
                    handled = ActivityNavigator.getInstance().goToMain(this);
                } else {
                    finish();
                }
                break;
            case R.id.settings:
                handled = ActivityNavigator.getInstance().openPreferences(this);
                break;
            case R.id.about:
                handled = ActivityNavigator.getInstance().showAbout(this);
                break;
            case R.id.clear_log:
                // With an empty text view, for example in the empty state, the menu item does
                // nothing and still reports handled.
                if(logText.getText() != null && logText.getText().length() != 0) {
                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setTitle(R.string.clear_confirm);
                    b.setMessage(R.string.clear_message);
                    b.setPositiveButton(R.string.ok, new ClearLogClickListener(this));
                    b.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
                    b.create().show();
                }
                break;
            default:
                // Only unmatched items reach super; every case above sets handled itself.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        //scroll to bottom of it
        scrollView.post(new ScrollToBottomRunnable(this));
    }
}
