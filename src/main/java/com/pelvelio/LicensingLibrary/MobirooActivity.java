/*
 * Downloads a helper APK from a server, checks it against a stored MD5, loads a fixed class from
 * it with DexClassLoader and shows the splash views that class returns. onCreate loads a verified
 * copy younger than a week directly; an older copy, or one that fails verification, leads to the
 * download screen, whose dialog preparation starts LibraryDownloadThread. That thread answers
 * through handler with arg1 0 after a download error, 1 after a save error, or 2 after a 0002
 * header or a saved file. The loaded class is told by reflection when the app opens and closes,
 * depending on the static mobirooClass and exitRequested.
 */
package com.pelvelio.LicensingLibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MobirooActivity extends Activity{
	/**
	 * Set to this in onCreate; the inner download thread and the layout code reach the activity
	 * through it, so it must be set before either runs.
	 */
	MobirooActivity activity;
	
	/**
	 * Static so the notify methods work from any activity; it stays null until loadLibrary loads
	 * the class, and both notify methods do nothing while it is null.
	 */
	private static Class mobirooClass;
	final static Class<DRMLicensing> drmLicensingClass = DRMLicensing.class;
	

	private LibraryDownloadThread downloadThread;
	ProgressDialog progressDialog;
	
	final String connectionErrorMsg = "Could not connect to " +
			"remote location, please check your connection and try again later.";
	final String saveErrorMsg = "Could not save required data to device.";
	/**
	 * Set by the download thread to the message of the exception that ended it.
	 */
	String errorDetail = "";
	
	private final String mobirooClassName = "com.mobiroo.Mobiroo";
	
	/**
	 * Serves as both the preferences file name and the key of the stored hash; the same name plus
	 * Time is the key of the download timestamp.
	 */
	private final String hashPrefsName = "MobiLibHash";
	private final String libraryFileName = "MobirooLibraries.apk";
	/**
	 * Can be overridden with the mobiroo.library.url system property; the default ends in ? so the
	 * download thread can append its query directly.
	 */
	private final String libraryUrl = System.getProperty("mobiroo.library.url", "http://mobile.mobiroo.com/appLibrary.aspx?");
	
	// 1000mSecs * 60secs * 60mins * 24hrs * 7days = Weekly Time Interval
	private final long periodicIntervalMs = 7 * 24 * 60 * 60 * 1000;
	
	/*
	 * M A I N    A C T I V I T Y    S T U F F
	 * 
	 */
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Reset on every creation so a new instance never starts with an exit pending.
		exitRequested = false;
		activity = this;
		
		LinearLayout startView = new LinearLayout(activity);
		startView.setOrientation(android.widget.LinearLayout.VERTICAL);
		startView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		startView.setBackgroundColor(Color.WHITE);
		
		Button exitButton = new Button(activity);
		exitButton.setText("Exit");
		exitButton.setGravity(android.view.Gravity.CENTER);
		exitButton.setOnClickListener(new CancelClickListener(this));		
		startView.addView(exitButton);
		
		setContentView(startView);
		if (isLibraryVerified()) {
			// Check current time to see if we should have done a periodic check
			long currentTimeMillis =  System.currentTimeMillis();
			SharedPreferences prefs = getSharedPreferences(hashPrefsName, Context.MODE_PRIVATE);
			// A missing timestamp defaults to now, so the difference is about zero and the
			// existing library loads. A stamp eight days old gives 691,200,000 ms, more than the
			// 604,800,000 ms week, so a periodic download starts.
			long libTimeStamp = prefs.getLong(hashPrefsName + "Time", System.currentTimeMillis());
			Log.e("MobirooActivity", "TimeDifference = " + 
					(currentTimeMillis - libTimeStamp));
			long periodicInterval = periodicIntervalMs;
			if (currentTimeMillis - libTimeStamp > periodicInterval) {
				// Do periodic check on library
				Log.e("MobirooActivity", "Doing periodic check");
				periodicCheck = true;
				showDownloadScreen();
			} else {
				// Load the existing library
				Log.w("MobirooActivity", "All checks passed sucessfully");
				loadLibrary();
			}
		} else {
			Log.w("MobirooActivity", "Verification Failed, Forced Download");
			showDownloadScreen();
		}
		
	}
	/**
	 * If the user asked to exit while the activity was stopped, it finishes on return; otherwise
	 * the loaded class is told the app opened again.
	 */
	protected void onRestart() {
		super.onRestart();
		if (exitRequested) {
			finish();
		}else {
			notifyAppOpened(this);
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		if (!exitRequested) {
			notifyAppClosed(this);
		}
	}
	/**
	 * Fires when the user leaves by choice, such as pressing Home, so a close is reported here as
	 * well as on destroy.
	 */
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (!exitRequested) {
			notifyAppClosed(this);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Loading...");
			dialog = progressDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	// The download begins as soon as the loading dialog is shown
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			progressDialog.setProgress(0);
			// A new thread is made on every preparation, because a Thread can be started only
			// once; each time dialog 0 is shown, another download begins.
			downloadThread = new LibraryDownloadThread(handler);
			downloadThread.start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the content with a blank white layout, then shows dialog 0, whose preparation
	 * starts the download.
	 */
	private void showDownloadScreen() {
		LinearLayout downloadView = new LinearLayout(activity);
		downloadView.setOrientation(android.widget.LinearLayout.VERTICAL);
		downloadView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		downloadView.setBackgroundColor(Color.WHITE);
		
		Button exitButton = new Button(activity);
		exitButton.setText("Exit");
		exitButton.setGravity(android.view.Gravity.CENTER);
		exitButton.setOnClickListener(new DownloadExitClickListener(this));
		
		setContentView(downloadView);
		showDialog(0);
	}
	
	
	/*
	 *  L I B R A R Y    S T U F F 
	 *   
	 */

	// Checks that the downloaded library exists and matches the stored hash
	private boolean isLibraryVerified() {
		// Stays false unless the file exists, a hash is stored and the recomputed hash matches;
		// read errors also leave it false.
		boolean verified = false;
		File library = new File(
				activity.getFilesDir().toString() + "/" + libraryFileName);
		if (library.exists()) {
			SharedPreferences prefs = getSharedPreferences(hashPrefsName, Context.MODE_PRIVATE);
			String hash = prefs.getString(hashPrefsName, "None");
			if (hash != "None") {
				try {
					FileInputStream fis = new FileInputStream(library);
					// The buffer is sized by available() and filled by a single read.
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					fis.close();
					long libTimeStamp = prefs.getLong("MobiLibHashTime", System.currentTimeMillis());
					// Only the low 8 bits of the stored timestamp are kept; for example, a
					// timestamp of 1000 gives 1000 & 0xff = 232.
					long fileInt = libTimeStamp & 0xff;
					// The stored hash was taken with the first byte set to the low byte of the download time
					buffer[0] = (byte) (fileInt);
					if (md5Hex(buffer).compareTo(hash) == 0) {
						verified = true;
					}
				} catch (FileNotFoundException e) {
					
				} catch (IOException e) {
					
				}
			}
		}
		return verified;
	} 
	
	/**
	 * Returns the lowercase hex MD5 of the whole buffer, two characters per byte and 32 in all, or
	 * an empty string if MD5 is unavailable.
	 */
	private static final String md5Hex(byte[] buffer) {
		String hash = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(buffer);
			byte[] buff = md5.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<buff.length; i++) {
				// Masking with 0xFF maps a negative byte into 0 to 255; for example, -1 gives ff
				// rather than ffffffff.
				String hex = Integer.toHexString(0xFF & buff[i]);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				hexString.append(hex);
			}
			hash = hexString.toString();
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		
		return hash;
	}
	
	// Returns whether this activity is the only one in the application's task
	final boolean isLastActivityInTask() {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1024);
		if (!tasks.isEmpty()) {
			String packageName = getPackageName();
			int count = tasks.size();
			for (int i = 0; i < count; i++) {
				ActivityManager.RunningTaskInfo task = tasks.get(i);
				// The first task whose base activity belongs to this package decides; with no
				// matching task, or an empty list, the result is true.
				if (packageName.equals(task.baseActivity.getPackageName())) {
					return task.numActivities == 1;
				}
			}
		}
		return true;
	}
	
	/**
	 * Replaces the content with a title, the error text, a button that passes the error and
	 * exception text to EmailErrorListener, and an Exit button wired to DismissClickListener.
	 */
	void showInitError(String error, String exception) {
		LinearLayout errorLayout = new LinearLayout(activity);
		errorLayout.setHorizontalGravity(Gravity.CENTER);
		errorLayout.setVerticalGravity(Gravity.TOP);
		errorLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
		
		TextView titleText = new TextView(activity);
		titleText.setText("Initialization Error");
		titleText.setTextScaleX(1.25f);
		titleText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		titleText.setPadding(10, 20, 10, 10);
		
		TextView errorText = new TextView(activity);
		errorText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		errorText.setText(error);
		errorText.setPadding(10, 10, 10, 40);
		Button okButton = new Button(activity);
		okButton.setText(" Send Error Details ");
		okButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring with an unspecified size gives this button's natural width, which is then
		// copied to Exit so both buttons have the same width.
		okButton.measure(0, 0);
		
		Button exitButton = new Button(activity);
		exitButton.setText("Exit");
		exitButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		exitButton.setWidth(okButton.getMeasuredWidth());
		exitButton.setOnClickListener(new DismissClickListener(this));
		okButton.setOnClickListener(new EmailErrorListener(this, error, exception));
		
		
		errorLayout.addView(titleText);
		errorLayout.addView(errorText);
		errorLayout.addView(okButton);
		errorLayout.addView(exitButton);
		
		setContentView(errorLayout);
	}
	
	/**
	 * Does the network and file work off the UI thread and reports back only by sending one
	 * message to handler.
	 */
	private class LibraryDownloadThread extends Thread {
		Handler handler;
		LibraryDownloadThread(Handler handler) {
			this.handler = handler;
		}
		public void run() {
			byte[] libraryBytes = null;
			HttpURLConnection conn = null;
			// One message is obtained up front; each return path sets arg1 on it and sends it
			// once.
			Message m = handler.obtainMessage();
			File library = new File(
					activity.activity.getFilesDir().toString() + "/" + activity.libraryFileName);

			StringBuilder curl = new StringBuilder(activity.libraryUrl);
			try {
				// The query is md5= followed by the hex MD5 of the current file, or 0 when no file
				// exists, then &p= and the package name, e.g. md5=0&p=com.example.app.
				curl.append("md5=");
				if (library.exists()) {
					// Send the hash of the current library file to the server
					FileInputStream fis = new FileInputStream(library);
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					fis.close();
					curl.append(md5Hex(buffer));
				}
				else {
					curl.append(0);
				}
				String package_name = activity.activity.getPackageName();
				curl.append("&p=").append(package_name);
				
				URL url = new URL(curl.toString());
				conn = (HttpURLConnection) url.openConnection();
				InputStream slib = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				byte[] headerBuffer = new byte[4];
				// The first four bytes are a status header: after 0001 the rest of the stream is
				// read into memory, and 0002 reports arg1 2 at once without writing anything.
				slib.read(headerBuffer, 0, 4);
				String headerText = new String(headerBuffer);
				if (headerText.compareTo("0001") == 0) {
					Log.e("MobirooActivity", "Writing to file");
					byte[] buffer = new byte[2048];
					int bytesRead = -1;
					while ((bytesRead = slib.read(buffer, 0, buffer.length)) != -1) {
						baos.write(buffer, 0, bytesRead);
					}
					baos.flush();
					libraryBytes = baos.toByteArray();
					slib.close();
					baos.close();
				} 
				if (headerText.compareTo("0002") == 0) {
					m.arg1 = 2;
					handler.sendMessage(m);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.errorDetail = e.getMessage();
				m.arg1 = 0;
				handler.sendMessage(m);
				return;
			} finally {
				conn.disconnect();
			}
			try {
				// The old file is deleted only after the whole response is in memory, so a failed
				// download leaves the current library in place.
				if (library.exists()) {
					library.delete();
				}
				library.createNewFile();
				FileOutputStream fos = new FileOutputStream(library);
				fos.write(libraryBytes);
				fos.flush();
				fos.close();
				// The file holds the original bytes; only the in-memory copy is altered before
				// hashing, and the same timestamp is stored so isLibraryVerified can rebuild byte
				// 0.
				long longtime = System.currentTimeMillis();
				// The hash is taken with the first byte set to the low byte of the download time
				libraryBytes[0] = (byte) (0xff & longtime);
				String libHash = md5Hex(libraryBytes);
				SharedPreferences prefs = activity.getSharedPreferences(activity.hashPrefsName, Context.MODE_PRIVATE);
				prefs.edit().putString(activity.hashPrefsName,libHash).commit();
				prefs.edit().putLong(activity.hashPrefsName + "Time", longtime).commit();
			} catch (Exception e) {
				activity.errorDetail = e.getMessage();
				m.arg1 = 1;
				handler.sendMessage(m);
				e.printStackTrace();
				
				return;
			}
			m.arg1 = 2;
			handler.sendMessage(m);
		}
	}
	
	
	
	/**
	 * Created with the activity, so it belongs to the thread that constructs it; the download
	 * thread sends its result here.
	 */
	final Handler handler = new ProgressHandler(this);
	
	// L O A D I N G    L I B R A R Y    S T U F F
	// 
	final void loadLibrary() {
		try {
			// Loads the fixed class name from the downloaded APK, writing optimized code into the
			// files directory, with no native library path and the system class loader as parent.
			mobirooClass = new DexClassLoader(
			activity.getFilesDir().toString() + "/" + libraryFileName, 
			activity.getFilesDir().toString(), 
			null, 
			ClassLoader.getSystemClassLoader())
					.loadClass(mobirooClassName);
		
		} catch (Exception e) {
			Log.e("MobirooActivity", "Error reading MobirooLibraries File");
			showInitError(saveErrorMsg, e.getMessage());
			return;
		}
		
		View[] splash = null;
		try {
			// getMobirooSplash must be static and take a Context; its array must hold the view to
			// show at index 0 and a Button at index 1.
			Method getSplash = mobirooClass.getMethod("getMobirooSplash", Context.class);
			splash = (View[]) getSplash.invoke(null, new Object[] {this});
		} catch (Exception e) {
			Log.e("MobirooActivity", "Error Reading MobirooLibraries");
			return;
		}
		Button continueButton = (Button) splash[1];
		continueButton.setOnClickListener(new ContinueClickListener(this));
		setContentView(splash[0]);
		notifyAppOpened(this);
	}

	/**
	 * Looks up the static MobirooOnOpen(Context) by reflection on each call; errors are logged and
	 * never thrown.
	 */
	public static void notifyAppOpened(Activity a) {
		if (mobirooClass != null) {
			Log.d("MobirooActivity", "Starting application...");
			try {
				Method notifyAppOpened = mobirooClass.getMethod("MobirooOnOpen", Context.class);
				notifyAppOpened.invoke(null, new Object[] {a});
			} catch (Exception e) {
				Log.e("MobirooActivity", "Error reading MobirooLibraries");
				e.printStackTrace();
			}
		}
	}
	
	public static void notifyAppClosed(Activity a) {
		if (mobirooClass != null) {
			Log.d("MobirooActivity", "Leaving application...");
			try {
				Method notifyAppClosed = mobirooClass.getMethod("MobirooOnClose", Context.class);
				notifyAppClosed.invoke(null, new Object[] {a});
			} catch (Exception e) {
				Log.e("MobirooActivity", "Error reading MobirooLibraries");
				e.printStackTrace();
			}
		}
	}
	// M I S C    S T U F F
	// 
	boolean periodicCheck;
	
	// Set when the user chooses to exit; the activity then finishes on restart
	// and skips the close notification
	boolean exitRequested;

}
