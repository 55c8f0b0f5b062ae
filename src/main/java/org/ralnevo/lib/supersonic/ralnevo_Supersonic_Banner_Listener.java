/*
 * Forwards banner ad callbacks from the ironSource mediation SDK to the engine's event bus,
 * tagging each event with the ad identifier given at construction. Most callbacks go through
 * sendEvent, which raises the event under the Supersonic SDK key with a payload holding only "ad".
 * A load failure builds its own payload that adds the error code and raises it with the ad
 * identifier as the source key. Both the click and left-application callbacks report the same
 * leave-application event.
 */
package org.ralnevo.lib.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Supersonic_Banner_Listener implements BannerListener 
{
	/**
	 * Event names reported to the engine, one per banner callback.
	 */
	protected static String loadedEvent =  "adViewDidReceiveAd";
	protected static String loadFailedEvent =  "adViewDidFailToReceiveAdWithError";
	protected static String leftApplicationEvent =  "adViewWillLeaveApplication";
	protected static String presentScreenEvent =  "adViewWillPresentScreen";
	protected static String dismissScreenEvent =  "adViewDidDismissScreen";
	
	private String adId;
	
	public ralnevo_Supersonic_Banner_Listener(String tag)
	{
		super();
		this.adId = tag;
	}
	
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
	public void onBannerAdLoaded() 
	{
		sendEvent(loadedEvent);
	}

	@Override
	public void onBannerAdLoadFailed(IronSourceError code) 
	{
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("ad", adId);
			eventValues.put("error", code.getErrorCode());
			ralnevo.raiseRalneVoEvent(adId, loadFailedEvent, eventValues);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBannerAdClicked() 
	{
		sendEvent(leftApplicationEvent);
	}

	@Override
	public void onBannerAdScreenPresented() 
	{
		sendEvent(presentScreenEvent);
	}

	@Override
	public void onBannerAdScreenDismissed() 
	{
		sendEvent(dismissScreenEvent);	
	}

	@Override
	public void onBannerAdLeftApplication() 
	{
		sendEvent(leftApplicationEvent);	
	}
	
}
