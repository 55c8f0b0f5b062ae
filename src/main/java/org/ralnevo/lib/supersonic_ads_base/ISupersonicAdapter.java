/*
 * Contract for network adapters that receive the user's GDPR consent choice as a boolean.
 */
package org.ralnevo.lib.supersonic_ads_base;

public interface ISupersonicAdapter 
{
	void setGdprConsent(boolean consent);
}
