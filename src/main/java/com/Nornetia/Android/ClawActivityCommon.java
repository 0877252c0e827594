/*
 * Static bridge between one Android Activity and native game code: it holds process-wide handles
 * (activity, layout, wake lock, asset manager, storage paths) and exposes keyboard, clipboard,
 * vibration, orientation, status bar, movie, account, locale and memory helpers. OnStartup must
 * run first, because nearly every method dereferences mActivity, and mLayout and mAssetManager
 * must be assigned by the caller before OpenKb or FillAndroidFD. Activity results and lifecycle
 * events are fanned out to weakly held listeners. The keyboard methods hand their work to the UI
 * thread through SynchronizedRunnable and block the calling thread until it finishes, while typed
 * text flows back through the native callbacks.
 */
package com.Nornetia.Android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener.Capitalize;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ClawActivityCommon
{
	/**
	 * Compared with the display label of the DPAD center key in OnStartup; a match sets
	 * mIsOXKeysSwapped.
	 */
	private final static char DEFAULT_O_BUTTON_LABEL = '\u25CB';
    /**
     * Set by OnStartup; every method that reaches a system service or the window reads it, so
     * calling them earlier throws NullPointerException.
     */
    public static Activity mActivity = null;
	/**
	 * Created non-reference-counted in OnStartup, so a single release undoes any number of
	 * acquires.
	 */
	public static WakeLock mWakeLock;
	public static AssetManager mAssetManager = null;
	public static SensorManager mSensorManager;
	public static File mFilesDir;
	public static String mExternalDir;
	public static boolean mExternalAvailable = false;
	public static boolean mAccelerometerEnabled = false;
	/**
	 * Parent for the hidden EditText; OpenKb and CloseKb add and remove views on it, so it must be
	 * assigned before the keyboard is opened.
	 */
	public static RelativeLayout mLayout;
	/**
	 * PlayMovie refuses new requests while this is true; code here only ever sets it to true.
	 */
	public static boolean mMoviePlaying = false;
	/**
	 * Filled only when ClawConfig.mGetAccounts is set; the account getters treat null as zero
	 * accounts.
	 */
	public static Account[] mAccounts = null;
	public static boolean mPause = false;
	public static boolean mIsOXKeysSwapped = false;
	/**
	 * Starts true to match the acquire in OnStartup; EnableWakeLock consults it before
	 * re-acquiring.
	 */
	public static boolean mPreventDimming = true;

	public static boolean mHideStatusBar = false;

	/**
	 * Non-null exactly while the keyboard edit box exists; it is written on the UI thread and read
	 * on the calling thread.
	 */
	private static EditText mEdit = null;
	private static OnGlobalLayoutListener mEditListener = null;

	/**
	 * Weak references keep registration from holding listeners alive; cleared entries are skipped
	 * on dispatch and stay in the list until RemoveListener matches them (RemoveListener(null)
	 * matches every cleared entry).
	 */
	private static ArrayList<WeakReference<ClawActivityListener>> mListeners = new ArrayList<WeakReference<ClawActivityListener>>();
	private static ArrayList<WeakReference<ClawActivityCycleListener>> mCycleListeners = new ArrayList<WeakReference<ClawActivityCycleListener>>();

	// Runnable posted to the UI thread; the caller waits until it clears working
	private static abstract class SynchronizedRunnable implements Runnable
	{
		/**
		 * Stays true until the UI-thread body finishes; waiters loop on it, so a spurious wakeup
		 * or a notify that arrives before wait() cannot end the wait early.
		 */
		public boolean working = true;
	}

	/**
	 * Adding the same listener twice creates two entries, so it is called twice per dispatch;
	 * RemoveListener drops every matching entry.
	 */
	public static void AddListener(ClawActivityListener l)
	{
		mListeners.add(new WeakReference<ClawActivityListener>(l));
	}

	public static void RemoveListener(ClawActivityListener l)
	{
		Iterator<WeakReference<ClawActivityListener>> it = mListeners.iterator();
		while (it.hasNext())
		{
			WeakReference<ClawActivityListener> ref = it.next();
			if (ref.get() == l)
				it.remove();
		}
	}
	
	/**
	 * Calls each live listener in registration order; a listener must not add or remove listeners
	 * here, as the ArrayList iterator would throw ConcurrentModificationException.
	 */
	public static void DispatchActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (WeakReference<ClawActivityListener> ref : mListeners)
		{
			ClawActivityListener l = ref.get();
			if (l != null)
				l.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void AddCycleListener(ClawActivityCycleListener l)
	{
		mCycleListeners.add(new WeakReference<ClawActivityCycleListener>(l));
	}

	public static void RemoveCycleListener(ClawActivityCycleListener l)
	{
		Iterator<WeakReference<ClawActivityCycleListener>> it = mCycleListeners.iterator();
		while (it.hasNext())
		{
			WeakReference<ClawActivityCycleListener> ref = it.next();
			if (ref.get() == l)
				it.remove();
		}
	}

	/**
	 * The lifecycle dispatchers below share this pattern: walk mCycleListeners in order and skip
	 * references whose target was collected.
	 */
	public static void DispatchActivityCreate()
	{
		for (WeakReference<ClawActivityCycleListener> ref : mCycleListeners)
		{
			ClawActivityCycleListener l = ref.get();
			if (l != null)
				l.onActivityCreate();
		}
	}

	public static void DispatchActivityStart()
	{
		for (WeakReference<ClawActivityCycleListener> ref : mCycleListeners)
		{
			ClawActivityCycleListener l = ref.get();
			if (l != null)
				l.onActivityStart();
		}
	}

	public static void DispatchActivityResume()
	{
		for (WeakReference<ClawActivityCycleListener> ref : mCycleListeners)
		{
			ClawActivityCycleListener l = ref.get();
			if (l != null)
				l.onActivityResume();
		}
	}

	public static void DispatchActivityPause()
	{
		for (WeakReference<ClawActivityCycleListener> ref : mCycleListeners)
		{
			ClawActivityCycleListener l = ref.get();
			if (l != null)
				l.onActivityPause();
		}
	}

	public static void DispatchActivityStop()
	{
		for (WeakReference<ClawActivityCycleListener> ref : mCycleListeners)
		{
			ClawActivityCycleListener l = ref.get();
			if (l != null)
				l.onActivityStop();
		}
	}

	public static void DispatchActivityRestart()
	{
		for (WeakReference<ClawActivityCycleListener> ref : mCycleListeners)
		{
			ClawActivityCycleListener l = ref.get();
			if (l != null)
				l.onActivityRestart();
		}
	}

	public static void DispatchActivityDestroy()
	{
		for (WeakReference<ClawActivityCycleListener> ref : mCycleListeners)
		{
			ClawActivityCycleListener l = ref.get();
			if (l != null)
				l.onActivityDestroy();
		}
	}

	public static void OnStartup(Activity mainActivity)
	{
		mActivity = mainActivity;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			@SuppressWarnings("deprecation")
			ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		}


		// Detect devices whose center key is labelled as the O button
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// Stops at the first device whose map labels the center key with the circle; the null
			// check covers a missing id array.
			int [] ids = InputDevice.getDeviceIds();
			for (int i = 0; ids != null && i < ids.length; i++)
			{
				KeyCharacterMap kcm = KeyCharacterMap.load(ids[i]);
				if (kcm != null && DEFAULT_O_BUTTON_LABEL == kcm.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER))
				{
					mIsOXKeysSwapped = true;
					break;
				}
			}
		}

		if (ClawConfig.mGetAccounts)
		{
			// "com.google" is the Google account type, so only those accounts are listed.
			mAccounts = AccountManager.get(mActivity).getAccountsByType("com.google");
		}

		PowerManager pw = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness and ACQUIRE_CAUSES_WAKEUP
		// turns it on when acquired.
		mWakeLock = pw.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Claw");
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
	}

	/**
	 * Returns false only when no activity can handle the VIEW intent for the URL.
	 */
	public static boolean OpenWebBrowser(String url)
	{
		Log.d("ClawActivityCommon", "OpenWebBrowser " + url);
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			Log.e("ClawActivityCommon", e.getMessage());
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public static void OpenKb(final String text, final int maxLength, final int kt)
	{
		if (null == mEdit)
		{
			SynchronizedRunnable r = new SynchronizedRunnable() 
			{
				public void run()
				{
					synchronized (this)
					{
						mEditListener = new OnGlobalLayoutListener()
						{
							public void onGlobalLayout()
							{
								// Compares the visible window frame with the root height, e.g.
								// root 1920, frame top 0 bottom 1200 and width 1080 send (0, 1200,
								// 1080, 720), the bottom 720 pixels being covered by the keyboard.
								Rect r = new Rect();
								mActivity.findViewById(android.R.id.content).getWindowVisibleDisplayFrame(r);

								int screenHeight = mActivity.findViewById(android.R.id.content).getRootView().getHeight();
								int heightDifference = screenHeight - (r.bottom - r.top);
								nativeSetVkbRect(0, r.bottom - r.top, r.right - r.left, heightDifference);
							}
						};
						// Registered before the edit box is added, so the layout pass caused by
						// the keyboard appearing is reported to native code.
						mLayout.getViewTreeObserver().addOnGlobalLayoutListener(mEditListener);

						mEdit = new EditText(mActivity) 
						{
							@Override
							public boolean onKeyPreIme(int keyCode, KeyEvent event)
							{
								// Catches Back before the IME sees it, closing the keyboard and
								// consuming the key; on the UI thread CloseKb's runnable runs
								// immediately, so its wait loop finds working already false.
								if (keyCode == KeyEvent.KEYCODE_BACK)
								{
									Log.d("ClawActivity", "Back key");
									CloseKb();
									return true;
								}

								return false;
							}
						};
						mLayout.addView(mEdit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

						// Keep the edit box off-screen
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						// A top margin of -1000 places the box above the visible area while it can
						// still take focus and input.
						lp.setMargins(0, -1000, 0, 0);

						mEdit.setLayoutParams(lp);
						mEdit.requestFocus();

						mEdit.setLines(1);

						int imeFlags = EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
						mEdit.setImeOptions(imeFlags);
						mEdit.setKeyListener(QwertyKeyListener.getInstance(false, Capitalize.NONE));

						mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() 
						{
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                            {
                            	// IME_NULL covers Enter from a hardware keyboard, so both it and
                            	// Done report a new line.
                            	if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)
                            	{
                                    nativeOnTextNewLine();
                                    return true;
                                }
                            	return false;
                            }
                        });
						mEdit.addTextChangedListener(new TextWatcher() 
						{
							public void  	afterTextChanged(Editable s)
							{
								// The whole text is sent on every change with CR and LF stripped,
								// e.g. "abc" gives nativeOnText("abc"), while "abc\n" gives only
								// nativeOnTextNewLine and no text.
								String subj = s.toString();
								String filteredSubj = subj.replaceAll("\n", "").replaceAll("\r", "");
								if (subj.endsWith("\n"))
									nativeOnTextNewLine();
								else
									nativeOnText(filteredSubj);
							}

							public void beforeTextChanged(CharSequence s, int start, int count, int after){}
							public void onTextChanged(CharSequence s, int start, int before, int count){}
                        });


						String defaultTxt = text;

						// A maxLength of zero or less means no limit; with text "hello" and
						// maxLength 3 the box starts with "hel".
						if (maxLength > 0)
						{
							mEdit.setFilters(new InputFilter[]
							{
								new InputFilter.LengthFilter(maxLength)
							});

							if (text.length() > maxLength)
								defaultTxt = text.substring(0, maxLength);
						}

						// Only kt == 2 selects the phone pad; any other value gives the password
						// variation without suggestions.
						int inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

						if (kt == 2)
							inputType = InputType.TYPE_CLASS_PHONE;

						mEdit.setInputType(inputType);
						// Setting the text fires the TextWatcher, so native code receives the
						// initial text straight away.
						mEdit.setText(defaultTxt, TextView.BufferType.EDITABLE);
						mEdit.setSelection(defaultTxt.length());

						InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEdit, 0);

						// Cleared and notified while holding this runnable's monitor, the same one
						// the waiting thread uses.
						working = false;
						notify();
					}
				}
			};
			// The caller holds r's monitor while posting, so the UI thread cannot reach notify
			// until the caller sits in wait(), which releases it; interrupts are ignored and the
			// loop continues until working is false.
			synchronized (r)
			{
				mActivity.runOnUiThread(r);
				while (r.working)
				{
					try
					{
						r.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
		else
		{
			InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdit, 0);
		}
	}

	@SuppressWarnings("deprecation")
	public static void CloseKb()
	{

		if (mEdit != null)
		{
			SynchronizedRunnable r = new SynchronizedRunnable() 
			{
				public void run()
				{
					synchronized (this)
					{
						// Checked again on the UI thread because an earlier queued close may
						// already have cleared the box.
						if (mEdit != null)
						{
							InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);

							mLayout.removeView(mEdit);
							mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mEditListener);
							mEditListener = null;
							mEdit = null;
							nativeSetVkbRect(0, 0, 0, 0);
						}

						working = false;
						notify();
					}
				}
			};
			// Posted before taking the lock; the working flag keeps a notify that arrives first
			// from being lost.
			mActivity.runOnUiThread(r);
			synchronized (r)
			{
				while (r.working)
				{
					try
					{
						r.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
	}

	/**
	 * Replaces the edit text and moves the caret to the end; the TextWatcher then sends the new
	 * text back to native code, and nothing happens while the keyboard is closed.
	 */
	public static void SetKbText(final String text)
	{

		if (mEdit != null)
		{
			SynchronizedRunnable r = new SynchronizedRunnable()
			{
				public void run()
				{
					synchronized (this)
					{
						if (mEdit != null)
						{
							mEdit.setText(text, TextView.BufferType.EDITABLE);
							mEdit.setSelection(text.length());
						}

						working = false;
						notify();
					}
				}
			};
			synchronized (r)
			{
				mActivity.runOnUiThread(r);
				while (r.working)
				{
					try
					{
						r.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
	}

	public static void SetClipboard(String string)
	{
		// Before Honeycomb only the android.text clipboard class exists, so the version picks the
		// API.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
            @SuppressWarnings("deprecation")
            ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(string);
		}
		else
		{
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(string);
		}
	}

	/**
	 * Returns null when the clipboard holds no text.
	 */
	public static String GetClipboard()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
            @SuppressWarnings("deprecation")
            ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard.hasText())
            {
                    return clipboard.getText().toString();
            }
		}
		else
		{
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard.hasText())
            {
            	return clipboard.getText().toString();
            }
		}

		return null;
	}

	/**
	 * Duration is in milliseconds; no strength can be set, as the log line states.
	 */
	public static void StartVibra(int time)
	{
		Log.d("ClawActivityCommon", "StartVibra time: " + time + " ms, power: ignored");
		Vibrator v = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(time);
	}

	public static void StopVibra()
	{
		Log.d("ClawActivityCommon", "StopVibra");
		Vibrator v = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}

	/**
	 * Acts only on a change: false releases the wake lock and true acquires it again.
	 */
	public static void PreventDimming(boolean prevent)
	{
		if (prevent != mPreventDimming)
		{
			mPreventDimming = prevent;
			EnableWakeLock(prevent);
		}
	}

	/**
	 * enable=true acquires only while dimming prevention is on, e.g. after PreventDimming(false)
	 * it does nothing, while enable=false always releases.
	 */
	public static void EnableWakeLock(boolean enable)
	{
		if (enable && mPreventDimming)
			mWakeLock.acquire();
		else if (!enable)
			mWakeLock.release();
	}

	public static void SetStatusBarVisible(boolean visible)
	{
		mHideStatusBar = !visible;

		// Always keep the status bar visible on these device models
		if (Build.MODEL.toLowerCase().indexOf("kfjwi") != -1 ||
			Build.MODEL.toLowerCase().indexOf("kfjwa") != -1)
		{
			mHideStatusBar = false;
		}

		UpdateStatusBarVisibility();
	}

	/**
	 * 1 requests portrait and 2 landscape; any other value leaves the orientation unchanged.
	 */
	public static void SetOrientation(int orientation)
	{
		Log.d("ClawActivityCommon", "SetOrientation " + orientation);
		if (orientation == 1)
		{
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (orientation == 2)
		{
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private static native void nativeFillAndroidFD(FileDescriptor fd, int offset, int length);

	/**
	 * Opens an asset by the last path component only, e.g. "data/levels/a.bin" opens asset
	 * "a.bin", and passes its descriptor, offset and length to native code. IOException, including
	 * openFd on a compressed asset, gives false; any other exception is rethrown wrapped.
	 */
	public static boolean FillAndroidFD(String filename)
	{
		try
		{
			try
			{
				// Trim away the path to get only the filename
				File tmpFile = new File(filename);
				String trimmedPath = tmpFile.getName();

				Log.d("ClawActivityCommon", "Checking for: " + filename);
				AssetFileDescriptor afd = mAssetManager.openFd(trimmedPath);
				FileDescriptor fd = afd.getFileDescriptor();

				if (!fd.valid())
				{
					Log.d("ClawActivityCommon", "Invalid descriptor");
					afd.close();
					return false;
				}
				else
				{
					Log.d("ClawActivityCommon", "Descriptor found offset=" + afd.getStartOffset() + " length=" + afd.getLength());
					// Offset and length are narrowed to int, so both must stay below 2^31.
					nativeFillAndroidFD(fd, (int)afd.getStartOffset(), (int)afd.getLength());
					afd.close();
					return true;
				}
			}
			catch (IOException e)
			{
				return false;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Location 0 is a raw resource looked up by name, 1 a file under mFilesDir and 2 a file under
	 * mExternalDir; the video activity is started with the VIDEO_VIEW ordinal as request code.
	 */
	public static boolean PlayMovie(String filename, int location)
	{
		Log.d("ClawActivityCommon", "PlayMovie: " + filename);

		if (mMoviePlaying)
			return false;
		
		mMoviePlaying = true;

		String packageName = mActivity.getPackageName();

		switch (location)
		{
		case 0:
			{
				// getIdentifier takes the full "package:raw/name" form, so type and package
				// arguments are null; it yields 0 when no such resource exists.
				Uri uri = Uri.parse("android.resource://" + packageName + "/" + mActivity.getResources().getIdentifier(packageName + ":raw/" + filename, null, null));
				mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
			}
			break;
		case 1:
			{
				Uri uri = Uri.parse("file:///" + mFilesDir + "/" + filename);
				mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
			}
			break;
		case 2:
			{
				Uri uri = Uri.parse("file:///" + mExternalDir + "/" + filename);
				mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
			}
			break;
		}

		return true;
	}

	public static boolean IsMoviePlaying()
	{
		return mMoviePlaying;
	}

	// Returns number of Google accounts added to current device
	public static int GetUserAccountsCount()
	{
		return mAccounts != null ? mAccounts.length : 0;
	}

	// Returns Google account by index
	public static String GetUserAccount(int id)
	{
		// Returns null when id is not below the account count.
		return mAccounts != null && mAccounts.length > id ? mAccounts[id].name : null;
	}

	public static boolean IsOXKeysSwapped()
	{
		return mIsOXKeysSwapped;
	}

	public static String GetLanguageCode()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String GetCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	public static String GetNetworkCountryCode()
	{
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns an empty string when no telephony service is present.
		return tm != null ? tm.getNetworkCountryIso() : "";
	}

	public static String GetPackageName()
	{
		return mActivity.getPackageName();
	}

	public static long GetTotalMemory()
	{
		long ret;
		try
		{
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			// The first /proc/meminfo line reads like "MemTotal: 2048000 kB"; field 1 is the kB
			// value, so 2048000 becomes 2097152000 bytes.
			ret = Long.valueOf(reader.readLine().split("\\s+")[1]) * 1024L;
			reader.close();
		}
		catch (IOException e)
		{
			Runtime info = Runtime.getRuntime();
			// On read failure falls back to the JVM heap total, which is far smaller than device
			// memory.
			ret = info.totalMemory();
		}

		return ret;
	}

	public static void UpdateStatusBarVisibility()
	{
		UpdateStatusBarVisibility(mActivity.getWindow().getDecorView());
	}

	/**
	 * Reads the current flags, decides whether the bar already counts as hidden for this API
	 * level, and rewrites flags only when that differs from mHideStatusBar; below Honeycomb it
	 * does nothing.
	 */
	@SuppressWarnings("deprecation")
	public static void UpdateStatusBarVisibility(final View view)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					boolean hidden = false;
					int v = view.getSystemUiVisibility();

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						// On KitKat and later the bar counts as hidden only when all three flags
						// are set together.
						hidden = ((v & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE))
								== (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE));
					}
					else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						hidden = ((v & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
					else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						hidden = ((v & View.STATUS_BAR_HIDDEN) == View.STATUS_BAR_HIDDEN);
					}

					if (!mHideStatusBar && hidden)
					{
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							// The layout flags are kept when showing, so content stays laid out
							// full screen and does not resize as the bar returns.
							view.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
									View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						}
						else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						{
							view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
						}
						else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							view.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
						}
					}
					else if (mHideStatusBar && !hidden)
					{
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							view.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
									View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_FULLSCREEN |
									View.SYSTEM_UI_FLAG_LOW_PROFILE |
									View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

						} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						{
							view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
						}
						else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
						}
					}
				}
			});
		}
	}

	/**
	 * The ordinal serves as the request code for child activities, so VIDEO_VIEW is 0.
	 */
	public enum ChildActivity
	{
		VIDEO_VIEW
	}

	private static native void nativeOnText(String text);

	private static native void nativeOnTextNewLine();

	/**
	 * Receives the keyboard rect from the layout listener, and all zeros when the keyboard closes.
	 */
	private static native void nativeSetVkbRect(int x, int y, int w, int h);
}
