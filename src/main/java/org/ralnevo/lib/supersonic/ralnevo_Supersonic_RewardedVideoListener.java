/*
 * Builds one JSON payload for each IronSource rewarded-video callback and raises it through
 * ralnevo.raiseRalneVoEvent. The plain callbacks, including the click, go through sendEvent.
 * Availability, show failure and reward build their own objects with extra fields. The listener
 * holds no state except its tag. A JSONException while filling a payload is printed, and that
 * event is not raised.
 */
package org.ralnevo.lib.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Forwards IronSource rewarded video callbacks as whitebox events under the Supersonic SDK key.
 * Each payload carries the constructor tag under "ad", except the reward, which carries the
 * placement's reward name and amount.
 */
class ralnevo_Supersonic_RewardedVideoListener implements RewardedVideoListener
{
	/**
	 * Set once by the constructor and copied into every payload except the reward's.
	 */
	private String adId;

	public ralnevo_Supersonic_RewardedVideoListener(String tag)
	{
		super();
		this.adId = tag;
	}

	/**
	 * Shared by the opened, closed, started, ended and clicked callbacks, whose payload holds only
	 * the tag and nothing about the placement.
	 */
	private void sendEvent(String eventName)
	{
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("ad", adId);
			ralnevo.raiseRalneVoEvent(ralnevo_Supersonic.SDK_KEY, eventName, eventValues);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available)
	{
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("ad", adId);
			// The SDK's availability flag is passed through unchanged, so the script learns
			// whether a show can currently succeed.
			eventValues.put("is_ready", available);
			ralnevo.raiseRalneVoEvent(ralnevo_Supersonic.SDK_KEY, ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_AVAILABILITY_CHANGED_KEY, eventValues);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
		sendEvent(ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_OPENED_KEY);
	}

	@Override
	public void onRewardedVideoAdClosed()
	{
		sendEvent(ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_CLOSED_KEY);
	}

	@Override
	public void onRewardedVideoAdStarted()
	{
		sendEvent(ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_STARTED_KEY);
	}

	@Override
	public void onRewardedVideoAdEnded()
	{
		sendEvent(ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_ENDED_KEY);
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement)
	{
		// This payload has no tag field, so a script matching rewards to ads has only the reward
		// name and amount to go on.
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("reward_name", placement.getRewardName());
			eventValues.put("reward_amount", placement.getRewardAmount());
			ralnevo.raiseRalneVoEvent(ralnevo_Supersonic.SDK_KEY, ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_REWARDED_KEY, eventValues);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError error)
	{
		JSONObject eventValues = new JSONObject();
		try
		{
			eventValues.put("ad", adId);
			// Only the numeric error code is sent; the error's message is not forwarded.
			eventValues.put("error", error.getErrorCode());
			ralnevo.raiseRalneVoEvent(ralnevo_Supersonic.SDK_KEY, ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_SHOW_FAILED_KEY, eventValues);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement)
	{
		// The clicked placement is ignored; the event carries the tag alone.
		sendEvent(ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_CLICKED_KEY);
	}
}
