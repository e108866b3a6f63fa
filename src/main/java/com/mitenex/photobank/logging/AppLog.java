/*
 * Singleton backup log, kept both as a text file, backup.log in the app's files directory, and as
 * a coloured spannable buffer for display. Each entry line is a type char (I, W or E), a
 * timestamp, " - ", the message and a newline. log appends the line to the file and then to the
 * buffer, load rebuilds the buffer from the file, and clear empties both, the file through a
 * background LogWriteTask. formatEntry turns a raw line into the displayed form.
 */
package com.mitenex.photobank.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobanklite.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppLog {

	static final String TAG = AppLog.class.getCanonicalName();

	/**
	 * Raw text of the most recent entry, type char included.
	 */
	private String lastEntry;
	/**
	 * Maps each type char to the colour of the message part; getInstance fills it.
	 */
	private Map colors;
	private SpannableStringBuilder buffer;
	
	private final String fileName = "backup.log";
	
	private static AppLog instance = null;
	
	private AppLog() {
		buffer = new SpannableStringBuilder();
	}

	private SpannableString formatEntry(String original) {
		
		// The first char must be a key of colors and the entry must contain " - ", since the spans
		// are placed from that index.
		int color = (Integer) colors.get(original.charAt(0));
		// Measured in the original, which still has the type char. Example: "I12:00 - done\n"
		// gives sepIdx 6; text becomes "12:00\ndone\n". The grey span 0..5 covers "12:00", and the
		// colour span 6..10 covers "done".
		int sepIdx = original.indexOf(" - ");
		String text = original.substring(1).replaceFirst("\\ \\-\\ ", "\n");
		SpannableString entry = new SpannableString(text);
		
		entry.setSpan(new ForegroundColorSpan(Color.parseColor("#cbcbcb")), 0, sepIdx -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		entry.setSpan(new RelativeSizeSpan(0.75f), 0, sepIdx -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Ends one before the length, so the trailing newline gets no colour.
		entry.setSpan(new ForegroundColorSpan(color), sepIdx, entry.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return entry;
	}

	public static AppLog getInstance() {
		if(instance == null) {
			instance = new AppLog();
			instance.colors = new HashMap();
			instance.colors.put('I', Color.parseColor("#669900"));
			instance.colors.put('W', Color.parseColor("#FF8800"));
			instance.colors.put('E', Color.parseColor("#CC0000"));
		}
		return instance;
	}
	
	/**
	 * Flushes and syncs the file descriptor so the text is on storage before returning; closing
	 * the writer also closes the stream. Package-visible for LogWriteTask.
	 */
	void writeToFile(String text, File saveFile, boolean append) throws IOException  {
		
		FileOutputStream stream = new FileOutputStream(saveFile, append);
		OutputStreamWriter out = new OutputStreamWriter(stream);
		try {
			out.write(text);
			out.flush();
			stream.getFD().sync();
		} finally {
			out.close();
		}
		
	}
	
	@SuppressLint("SimpleDateFormat")
	private String timestamp(Context ctxt) {
		// Month/day/year with a 24-hour clock, in the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return format.format(new Date());
	}
	
	private File logFile(Context ctxt) {
		
		return new File(ctxt.getFilesDir(), fileName);
	}
	
	public void logBackupCompleted(Context ctxt) {
		log(ctxt, ctxt.getResources().getString(R.string.log_entry_backup_completed), 'I');
	}
	
	public void logBackupSummary(Context ctxt, long countBackedupFiles, long totalBackupSize) {
		String msg = ctxt.getResources().getString(R.string.log_entry_backup_completed_sum_up);
		msg = String.format(msg, countBackedupFiles, FileUtils.formatByteCount(totalBackupSize, true));
		
		log(ctxt, msg, 'I');
	}
	
	
	/**
	 * The file write comes first; if it throws, the error goes to logcat and the entry is not
	 * added to the buffer.
	 */
	public void log(Context ctxt, String message, char type) {

		lastEntry = type + timestamp(ctxt) + " - " +  message + "\n";
		
		try {
			File logFile = logFile(ctxt);
			writeToFile(lastEntry, logFile, true);
			SpannableString entry = formatEntry(lastEntry);
			buffer.append(entry);
			
		} catch(IOException exc) {
			Log.e(TAG, "Exception saving file", exc);
		}
		
	}
	
	/**
	 * Returns the live builder itself. load swaps in a new one, so a reference kept from before
	 * load no longer changes.
	 */
	public CharSequence getText() {
		return buffer;
	}
	
	/**
	 * Replaces the buffer with the file's non-blank lines, each given back the newline that
	 * readLine strips. A missing file yields an empty buffer; on another error, the lines read so
	 * far are kept. SettingsLoader calls this on its first load.
	 */
	public void load(Context ctxt) {
		
		SpannableStringBuilder buf = new SpannableStringBuilder();
		InputStream inputStream = null;
		
		try {
			inputStream = new FileInputStream(logFile(ctxt));
			 
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				
				String line = "";
				
				while ( (line = bufferedReader.readLine()) != null ) {
					if(line != null && line.trim().length() > 0) {
						SpannableString entry = formatEntry(line + "\n");
						buf.append(entry);
					}
				}
	 
				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			    // do nothing
		} catch (Exception exc) {
			Log.e(TAG, "Exception during log initialization", exc);
		} finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {}
		}
		
		buffer = buf;
	}
	
	public void clear(Context ctxt) {
		// Empties the buffer at once; the file is truncated later, by writing empty text without
		// append on a background thread.
		buffer.clear();
		new LogWriteTask(this, "", logFile(ctxt), false).execute();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Refuses copies, so cloning can never make a second instance.
		throw new CloneNotSupportedException(); 
	}
	
}
