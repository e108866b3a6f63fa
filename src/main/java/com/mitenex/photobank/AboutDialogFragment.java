/*
 * Builds the About dialog. It inflates the about layout, fills the title, author, version, site
 * and developer lines with shrunken text, and joins four help lines into one linked text view. The
 * result is wrapped in an AlertDialog with one OK button. createAboutDialog is static and needs
 * only an Activity, so callers can build the dialog directly; onCreateDialog reuses it with the
 * host activity.
 */
package com.mitenex.photobank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobanklite.R;

public class AboutDialogFragment extends DialogFragment {	
	public static Dialog createAboutDialog(Activity context){
        final View view = context.getLayoutInflater().
				inflate(R.layout.about, null);

        TextView title = (TextView)view.findViewById(R.id.about_title);
        title.setText(context.getString(R.string.app_name).toUpperCase());

        TextView copyright = (TextView)view.findViewById(R.id.about_copyright);
		String copyText = context.getString(R.string.app_author);
		
		SpannableString copyString = new SpannableString(copyText);
		// Each small line wraps its string in a SpannableString with a RelativeSizeSpan over the
		// whole text, so 0.75f draws it at three quarters of the view's normal size.
		copyString.setSpan(new RelativeSizeSpan(0.75f), 0, copyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyright.setText(copyString);
        
        // If the package lookup throws, version stays the empty string and the version line shows
        // no text.
        PackageInfo info = null;
        String version = "";
    	try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		    version = "version: "+info.versionName;
		} catch (NameNotFoundException e) {
			// the app's own package is always found
		}
		
        TextView verCode = (TextView)view.findViewById(R.id.about_version);   
        SpannableString stringVer = new SpannableString(version);
        stringVer.setSpan(new RelativeSizeSpan(0.75f), 0, version.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        verCode.setText(stringVer);    
        
        
		TextView about_site = (TextView)view.findViewById(R.id.about_site);
        // version is reused as a scratch string from here on, so it holds the site text and then
        // the developer text, not the version.
        version = context.getString(R.string.about_site);
	    stringVer = new SpannableString(version);
	    stringVer.setSpan(new RelativeSizeSpan(0.75f), 0, version.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    about_site.setText(stringVer);


        final TextView about_last_line = (TextView)view.findViewById(R.id.about_dev);
        version = context.getString(R.string.about_dev);
	    stringVer = new SpannableString(version);
	    // The developer line uses 0.65f, a little smaller than the 0.75f of the lines above.
	    stringVer.setSpan(new RelativeSizeSpan(0.65f), 0, version.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    about_last_line.setText(stringVer);

	    
	    
        final TextView about_line2 = (TextView)view.findViewById(R.id.about_line2);

        String about_features = context.getString(R.string.about_features);
        String about_requirements = context.getString(R.string.about_requirements);
        String about_faq = context.getString(R.string.about_faq);
        String about_contact = context.getString(R.string.about_contact);
        
        // The joined text is set before any linking. Each linkify call then gets the view, one of
        // the four lines exactly as it appears in that text, and that line's link string.
        about_line2.setText(about_features
				+"\n"+about_requirements
				+"\n"+about_faq
				+"\n"+about_contact);
        
        FileUtils.linkify(about_line2,  about_features, 
        		context.getString(R.string.about_features_link));

        FileUtils.linkify(about_line2,  about_requirements, 
        		context.getString(R.string.about_requirements_link));

        FileUtils.linkify(about_line2,  about_faq, 
        		context.getString(R.string.about_faq_link));
	    
        FileUtils.linkify(about_line2,  about_contact, 
        		context.getString(R.string.about_contact_link));

		// open AlertDialogue
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setView(view);
		builder.setTitle(R.string.about);

		// The builder's AlertDialog closes itself when this button is pressed, after
		// NoOpClickListener2 is called.
		builder.setPositiveButton(R.string.ok, 
				new NoOpClickListener2());
        
		return builder.create();
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	return createAboutDialog(getActivity());
    }
}
