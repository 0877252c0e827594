/*
 * Derives a device-specific key string. It reads the Android ID through the shared activity in
 * ClawActivityCommon.mActivity, falling back to the telephony device ID, and turns whichever ID it
 * uses into a name-based UUID string. When neither yields an ID, it returns a built-in constant
 * instead.
 */
package com.Nornetia.Android;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class HardwareKey
{

	public static String Get()
	{
		// This default is returned only when no ID produces a UUID.
		String HardwareKey = "cra5umanuJep4EprE3TUxETREdRuV64aP6Wr7cha4ArupHaSw5t7ajEc78YUw584";
		
		UUID uuid = null;
	    final String androidId = Settings.Secure.getString( ClawActivityCommon.mActivity.getContentResolver(),
	                                                  Settings.Secure.ANDROID_ID );

	    try
	    {
		      // A null ID or this one listed value skips the Android ID and takes the telephony
		      // path.
		      if ( androidId != null && !"9774d56d682e549c".equals( androidId ) )
		      {
		        Log.d(HardwareKey.class.getName(),  "Android ID is a valid id.  using ANDROID_ID: " + androidId);
		        // nameUUIDFromBytes hashes the bytes, so the same ID always yields the same UUID
		        // string.
		        uuid = UUID.nameUUIDFromBytes( androidId.getBytes( "utf8" ) );
		      }
		      else
		      {
		        final String deviceId = ( (TelephonyManager) ClawActivityCommon.mActivity.getSystemService( Context.TELEPHONY_SERVICE ) ).getDeviceId( );

		        if ( deviceId != null )
		        {
                    Log.d(HardwareKey.class.getName(),  "Telephony Device ID is a valid id.  using telephony device ID: " + deviceId);
		          uuid = UUID.nameUUIDFromBytes( deviceId.getBytes( "utf8" ) );
		        }
		      }
	    }
	    catch ( UnsupportedEncodingException e )
	    {
            Log.d(HardwareKey.class.getName(),  "UnsupportedEncodingException");
		      // Wrapping the checked exception means Get declares no throws clause.
		      throw new RuntimeException( e );
	    }

	    if(uuid != null)
	    {
	    	HardwareKey = uuid.toString();
	    }
	    else
	    {
            Log.d(HardwareKey.class.getName(),  "no valid ID found - using default key: " + HardwareKey);
	    }
				
		return HardwareKey;
	}
}
