/*
 * Passes the GDPR consent flag to Unity Ads by writing the "gdpr.consent" key into a metadata
 * object bound to the engine's current activity and committing it.
 */
package org.ralnevo.lib.supersonic_unity_ads;

import com.unity3d.ads.metadata.MetaData;

import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.supersonic_ads_base.ISupersonicAdapter;

public class ralnevo_Supersonic_Unity_Ads implements ISupersonicAdapter
{
	@Override
	public final void setGdprConsent(boolean consent)
	{
		MetaData gdprMetaData = new MetaData(ralnevo.getActivity());
		gdprMetaData.set("gdpr.consent", consent);
		gdprMetaData.commit();
	}
}
