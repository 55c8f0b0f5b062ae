/*
 * Relays interstitial ad callbacks from the ironSource SDK to the engine as named events, each
 * carrying the ad identifier passed to the constructor. sendEvent raises events under the
 * Supersonic SDK key, while the load-failure path adds the numeric error code and raises under the
 * ad identifier instead. Both opening and a successful show produce the present-screen event, so
 * one display can report it twice, and a show failure raises nothing.
 */
package org.ralnevo.lib.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Supersonic_Interstitial_Listener implements InterstitialListener   
{
	private String adId;
	
	public ralnevo_Supersonic_Interstitial_Listener(String tag)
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
	public void onInterstitialAdReady() 
	{
		sendEvent("interstitialDidReceiveAd");
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError error) 
	{
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("ad", adId);
			eventValues.put("error", error.getErrorCode());
			// An ad tagged "main" failing with code 7 yields the payload {"ad":"main","error":7}.
			ralnevo.raiseRalneVoEvent(adId, "interstitialDidFailToReceiveAdWithError", eventValues);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onInterstitialAdOpened() 
	{
		sendEvent("interstitialWillPresentScreen"); 		
	}

	@Override
	public void onInterstitialAdClosed() 
	{
		sendEvent("interstitialDidDismissScreen"); 		
	}

	@Override
	public void onInterstitialAdShowSucceeded() 
	{
		sendEvent("interstitialWillPresentScreen");		
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError error) 
	{
		
	}

	@Override
	public void onInterstitialAdClicked() 
	{
		sendEvent("interstitialWillLeaveApplication");		
	}
	
}
