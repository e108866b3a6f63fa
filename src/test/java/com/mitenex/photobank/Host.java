package com.mitenex.photobank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.imaging.MediaInfoFactory;
import com.mitenex.photobank.logging.AppLog;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.storage.StorageManager;
import com.mitenex.photobank.util.ActivityNavigator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part around the app under Robolectric: runs what the main looper has due, gives
 * background tasks time to end, and runs each service the app started, one intent at a time.
 */
final class Host {

	private Host() {
	}

	/**
	 * Forgets the app's singletons, as a new process would: each test gets a fresh application
	 * from Robolectric, and the singletons would otherwise keep the last test's stores. Then
	 * puts the settings on the new application's store, as SettingsLoader does.
	 */
	static void reset() {
		// A task or loader of the last test may still run on a shared pool: let it end first.
		try {
			for (Object pool : new Object[] { AsyncTask.THREAD_POOL_EXECUTOR, Class.forName(
					"android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR").get(null) }) {
				for (int wait = 0; wait < 200 && ((ThreadPoolExecutor) pool).getActiveCount() > 0; wait++) {
					pause(10);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		for (Class<?> type : new Class<?>[] { AppSettings.class, IncrementalLogDao.class, AppLog.class,
				StorageManager.class, ActivityNavigator.class, MediaInfoFactory.class }) {
			try {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		AppSettings.getInstance().setPrefs(RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.mitenex.photobanklite.Prefs", Context.MODE_PRIVATE));
	}

	/** Plays the host for the given seconds of the app's time. */
	static void run(int seconds) {
		for (int step = 0; step < seconds * 4; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			runStartedServices();
			pause(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Plays the host until the condition holds, at most ten seconds. */
	static void until(BooleanSupplier condition) {
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			run(1);
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs each started service's intent through onHandleIntent, as the queued service would. */
	@SuppressWarnings("unchecked")
	static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends IntentService> service = (Class<? extends IntentService>) Class
						.forName(intent.getComponent().getClassName());
				Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of the shown views of an activity's window, one a line. */
	static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
