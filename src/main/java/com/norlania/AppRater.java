/*
 * Decides when to show a rate-this-app prompt and sends the user to a store page. appLaunched
 * records a launch count and the first launch time in the package-named SharedPreferences and,
 * when asked, calls showRateDialog, which builds the dialog on the UI thread. The
 * "apprater_dont_show_again" flag is set by "No, thanks" or by rateApplication, and it stops both
 * the counting and any prompt that is not forced.
 */
package com.norlania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetia.Android.ClawActivityCommon;

public class AppRater 
{
    /**
     * Both thresholds are 0, so any launch with rate set to true passes both checks: launch_count
     * is at least 1, and the current time is at least the first launch time.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;
    private final static int LAUNCHES_UNTIL_PROMPT = 0;
    
    // Store page of the game; when not set, the market page of the package is used
    private static String StoreUrl = null;
    
    public static void setStoreUrl(String url)
    {
    	AppRater.StoreUrl = url;
    }
    
    public static void appLaunched(boolean rate)
    {
    	final Activity activity = ClawActivityCommon.mActivity;
    	
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        if (prefs.getBoolean("apprater_dont_show_again", false)) { 
            return ; 
        }
        
        SharedPreferences.Editor editor = prefs.edit();
        
        // Increment launch counter
        long launch_count = prefs.getLong("apprater_launch_count", 0) + 1;
        editor.putLong("apprater_launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("apprater_first_launch_date", 0);
        // 0 is the default when the key is absent, so only the first recorded launch stores the
        // current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("apprater_first_launch_date", date_firstLaunch);
        }

        // Save changes
        editor.commit();
        
        // Wait at least n days before opening
        if (rate) {
        	if (launch_count >= LAUNCHES_UNTIL_PROMPT)
        	{
        		// The day count is converted to milliseconds; with DAYS_UNTIL_PROMPT at 0 the
        		// offset is 0, so the check holds at once.
        		if (System.currentTimeMillis() >= date_firstLaunch + 
        				DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) 
        		{
        			showRateDialog(false);
        		}
        	}
        }
    }
    
    /**
     * force shows the dialog even after the user opted out. Returns true when the dialog was
     * queued on the UI thread and false when it was skipped.
     */
    public static boolean showRateDialog(boolean force)
    {
    	final Activity activity = ClawActivityCommon.mActivity;
    	final String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    	String appPackageName = activity.getPackageName();
    	boolean dialog = false;
        final SharedPreferences prefs = activity.getSharedPreferences(appPackageName, 0);
        if (force || !prefs.getBoolean("apprater_dont_show_again", false)) {
        	Runnable r = new Runnable() {

				@Override
				public void run() {
					LinearLayout rateLayout = new LinearLayout(activity);
		            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		            		ViewGroup.LayoutParams.WRAP_CONTENT, 
		            		ViewGroup.LayoutParams.WRAP_CONTENT
		            		);
		            rateLayout.setLayoutParams(params);
		            rateLayout.setOrientation(LinearLayout.VERTICAL);
	            
		        	AlertDialog.Builder builder;
		        	// Build.VERSION.SDK is a string, so it is parsed before the comparison; below
		        	// Ice Cream Sandwich the builder uses the default theme instead of the device
		        	// dark theme.
		        	if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		        	{
		        		builder = new AlertDialog.Builder(activity);
		        	}
		        	else
		        	{
		        		builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		        	}
		        	builder.setTitle("Rate " + appName);
		        	// Not cancelable, so the dialog closes only through one of the three buttons.
		        	builder.setCancelable(false);
		        	builder.setView(rateLayout);
		        	// Created before the buttons so their click handlers can dismiss it; the
		        	// buttons go into rateLayout afterwards, which is already the dialog's view.
		        	final AlertDialog dialog = builder.create();
        		
	            // Text
	            TextView promptText = new TextView(activity);
	            promptText.setText("If you enjoy playing " + appName + ", would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!");
	            promptText.setWidth(240);
	            final float scale = activity.getResources().getDisplayMetrics().density;
	            // Converts 10 dp to pixels, rounded to the nearest whole pixel; at density 1.5
	            // this is (int)(15 + 0.5) = 15.
	            int dpAsPixels = (int) (10 * scale + 0.5f);
	            promptText.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
	            rateLayout.addView(promptText);
	
	            // Rate Now
	            Button rateButton = new Button(activity);
	            rateButton.setText("Rate " + appName);
	            rateButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    rateApplication();
						dialog.dismiss();
	                }
	            });        
	            rateLayout.addView(rateButton);
	
	            // Remind me later
	            Button rateLaterButton = new Button(activity);
	            rateLaterButton.setText("Remind me later");
	            rateLaterButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
						// Only dismisses, leaving the opt-out flag unset, so the next qualifying
						// appLaunched shows the dialog again.
						dialog.dismiss();
	                }
	            });
	            rateLayout.addView(rateLaterButton);
	
	            // No thanks
	            Button noThanksButton = new Button(activity);
	            noThanksButton.setText("No, thanks");
	            noThanksButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    SharedPreferences.Editor editor = prefs.edit();
	                    if (editor != null)
	                    {
		                    // This is the same flag that appLaunched and showRateDialog check, so
		                    // prompts that are not forced stop from now on.
		                    editor.putBoolean("apprater_dont_show_again", true);
		                    editor.commit();
	                    }
	                    dialog.dismiss();
	                }
	            });
	            rateLayout.addView(noThanksButton);

                dialog.show();
				}
			};
			
			activity.runOnUiThread(r);
            dialog = true;
        }
        
        return dialog;
    }

    public static void rateApplication()
    {
    	Activity activity = ClawActivityCommon.mActivity;
    	String appPackageName = activity.getPackageName();
        SharedPreferences prefs = activity.getSharedPreferences(appPackageName, 0);
        // Without a URL from setStoreUrl, falls back to the market details page of this package
        // and keeps it in StoreUrl for later calls.
        if (AppRater.StoreUrl == null)
        {
            StoreUrl = "market://details?id=" + appPackageName;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null)
        {
            // Rating counts as an answer, so the prompt is switched off before the user leaves for
            // the store.
            editor.putBoolean("apprater_dont_show_again", true);
            editor.commit();
        }
        
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUrl)));
        }
        catch (ActivityNotFoundException e)
        {
            // Thrown when no installed app handles the store URI; the failure is only logged.
            Log.e("AppRater", e.getMessage());
        }
    }
}
