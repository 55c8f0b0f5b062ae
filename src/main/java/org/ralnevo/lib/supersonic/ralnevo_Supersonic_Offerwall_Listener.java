/*
 * Turns ironSource offerwall callbacks into engine events tagged with the ad identifier from the
 * constructor. Availability, open, close and credit events are raised under the Supersonic SDK
 * key. The show-failure event is raised under the ad identifier and carries the error code. Credit
 * events report the amount, the running total and its flag, and a failure to fetch credits raises
 * nothing.
 */
package org.ralnevo.lib.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Supersonic_Offerwall_Listener implements OfferwallListener   
{
	protected static String creditsReceivedEvent =  "offerwallCreditsReceived";
	protected static String availableEvent =   "offerwallAvailable";
	protected static String openedEvent =   "offerwallOpened";
	protected static String showFailedEvent =   "offerwallShowFailed";
	protected static String dismissedEvent =   "offerwallDismissed";
	
	private String adId;
	
	public ralnevo_Supersonic_Offerwall_Listener(String tag)
	{
		super();
		this.adId = tag;
	}
	
	/**
	 * Shared by open and close, which need only the ad identifier in the payload.
	 */
	private void sendEvent(String eventName)
	{
		JSONObject eventValues = new JSONObject();
		try 
		{
			eventValues.put("ad", adId);
			ralnevo.raiseRalneVoEvent(ralnevo_Supersonic.SDK_KEY,  eventName, eventValues);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onOfferwallAvailable(boolean available) 
	{
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("ad", adId);
			// Example payload when the SDK reports the wall ready: {"ad":"wall","is_ready":true}.
			eventValues.put("is_ready", available);
			ralnevo.raiseRalneVoEvent(ralnevo_Supersonic.SDK_KEY, availableEvent, eventValues);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onOfferwallOpened() 
	{
		sendEvent(openedEvent);
	}

	@Override
	public void onOfferwallShowFailed(IronSourceError error) 
	{
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("ad", adId);
			eventValues.put("error", error.getErrorCode());
			ralnevo.raiseRalneVoEvent(adId, showFailedEvent, eventValues);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) 
	{
		// Unlike the other events, this payload has no "ad" key, only the three credit values.
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("credits", credits);
			eventValues.put("totalCredits", totalCredits);
			eventValues.put("totalCreditsFlag", totalCreditsFlag);
			ralnevo.raiseRalneVoEvent(ralnevo_Supersonic.SDK_KEY, creditsReceivedEvent, eventValues);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// The SDK takes true to mean the credits were granted; true is returned even when building
		// the payload failed.
		return true;
	}

	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError error) 
	{
		
	}

	@Override
	public void onOfferwallClosed() 
	{
		sendEvent(dismissedEvent);
	}
	
}
