/*
 * Exposes push messaging to the plugin host through a command interface. callCommand dispatches on
 * the command string: it either returns the current instance token under "value" or passes a topic
 * name read from inValues into a task on the messaging instance. A JSONException while reading or
 * writing the JSON makes it return false. The lifecycle hooks do nothing, and init only copies the
 * launch intent's extras into a JSON object for the debug log.
 */
package org.galdetia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.r;
import com.google.firebase.messaging.s;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_FirebaseMessaging implements ralnevo_plugin
{
	private String SDK_KEY = "firebase_messaging";
	
	@Override
	public String getName() 
	{
		return SDK_KEY;
	}

	@Override
	public boolean callCommand(String command, JSONObject inValues,	JSONObject outValues) 
	{
		boolean ret = false;
		try
		{
			// Unknown commands are accepted as well
			ret = true;
			// Matching is exact and case-sensitive, so "gettoken" skips every branch and still
			// returns true with outValues unchanged.
			if(command.equals("getToken"))
			{
				outValues.put("value", getToken());
			}
			else if(command.equals("subscribeToTopic"))
			{
				// getString throws JSONException when "topic" is absent, so no task is queued and
				// callCommand returns false.
				String topic = inValues.getString("topic");
				// Queued on the messaging instance's topic task
				FirebaseMessaging.getInstance().b.onSuccessTask(new s(topic));
			}
			else if(command.equals("usubscribeFromTopic"))
			{
				String topic = inValues.getString("topic");
				FirebaseMessaging.getInstance().b.onSuccessTask(new r(topic));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	private String getToken()
	{
		return (FirebaseInstanceId.getInstance().g());
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		return false;
	}

	@Override
	public boolean onBackPressed() 
	{
		return false;
	}

	@Override
	public void onConncectionStatusChanged(boolean connected) 
	{
	}

	@Override
	public void onDestroy() 
	{
	}

	@Override
	public void onPause() 
	{
	}

	@Override
	public void onResume() 
	{
	}

	@Override
	public void onStart() 
	{
	}

	@Override
	public void onStop() 
	{
	}

	@Override
	public void init(Activity activity) 
	{
		Intent appLaunchIntent = activity.getIntent();
	    // getExtras returns null when the app was launched without extras, which is why the loop
	    // below is guarded.
	    Bundle appLaunchExtras = appLaunchIntent.getExtras();

	    JSONObject jsonResult = new JSONObject();
	    if (appLaunchExtras != null)
	    {
	        for (String key : appLaunchExtras.keySet())
	        {
	            Object value = appLaunchExtras.get(key);
	            // A value that JSONObject.put rejects, such as a non-finite double, is dropped
	            // silently and the loop continues with the next key.
	            try {
	                jsonResult.put(key, value);
	            } 
	            catch (JSONException e) 
	            {
	            }
	        }
	    }
	    Log.d("cocos2d", "URL HASH: " + jsonResult.toString());
	}
}
