/*
 * Bridges analytics commands from the engine's plugin layer to a Google Analytics tracker. The
 * "init" command creates one static tracker from the config's "id". Each logging command then
 * reads its fields from the parameters JSON, builds a hit with HitBuilders and sends it through
 * that tracker. Logging commands return false while no tracker exists, and also when a required
 * parameter is missing and JSONException is caught. Unrecognised command names return true, and
 * the lifecycle hooks do nothing.
 */
package org.ralnevo.lib.ga;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_GoogleAnalytics implements ralnevo_plugin {

    private String pluginName = "google_analytics";

    private synchronized Tracker getTracker() {
        return tracker;
    }

    /**
     * Static, so it is shared by every instance of the plugin; it stays null until an "init"
     * command succeeds, and each logging branch checks for null before sending.
     */
    private static Tracker tracker;

    /**
     * Returns false without touching the tracker when the config has no "id": getString throws,
     * the empty catch keeps trackerId null, and the null check logs and exits.
     */
    private static boolean initTracker(JSONObject config) {
        String trackerId = null;
        try {
            trackerId = config.getString("id");
        } catch (JSONException e) {
        }
        if (trackerId == null) {
            Log.d("cocos2d-x", "[ralnevo_GoogleAnalytics] Tracker id not found");
            return false;
        }

        // Each successful "init" creates a new tracker and replaces the one held before, so later
        // hits go to the most recent id.
        tracker = GoogleAnalytics.getInstance(ralnevo.getActivity())
                .newTracker(trackerId);

        return true;
    }

    /**
     * Left empty because tracker creation waits for the "init" command, which carries the tracker
     * id.
     */
    @Override
    public void init(Activity activity) {
    }

    /**
     * Get the name of this plugin.
     *
     * @return The name of this plugin.
     */
    @Override
    public String getName() {
        return pluginName;
    }

    /**
     * Returns true when a hit was sent or a command was accepted, and false on a JSON error or
     * when a logging command finds no tracker.
     */
    @Override
    public boolean callCommand(String methodName, JSONObject parameters, JSONObject result) {
        try {
            if (methodName.equals("init")){
                // getJSONObject throws when "config" is absent, so the catch below turns a missing
                // config into a false result.
                JSONObject config = parameters.getJSONObject("config");
                return initTracker(config);
            }

            if (methodName.equals("dispatchHits")){
                //not implemented
                return false;
            }

            if (methodName.equals("dispatchPeriodically")){
                // A missing "seconds" throws before the return, which ends in false all the same.
                int seconds = parameters.getInt("seconds");
                //not implemented
                return false;
            }

            // When the tracker is still null, this branch skips its return and control reaches the
            // final return false.
            if (methodName.equals("setUser")) {
                String userId = parameters.getString("userID");
                Tracker tracker = getTracker();
                if (tracker != null) {
                    // The client id is set on the tracker itself, so it applies to every later hit
                    // from it, not just one.
                    tracker.setClientId(userId);
                    return true;
                }
            } else if (methodName.equals("logScreen")) {
                String title = parameters.getString("title");
                Tracker tracker = getTracker();
                if (tracker != null) {
                    // The screen view builder carries no name of its own; the screen name comes
                    // from the tracker, so it must be set before send and stays set for the hits
                    // that follow.
                    tracker.setScreenName(title);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    return true;
                }
            } else if (methodName.equals("logEvent")) {
                String eventCategory = parameters.getString("eventCategory");
                String eventAction = parameters.getString("eventAction");
                String eventLabel = parameters.getString("eventLabel");
                // All four keys are required: any one missing throws before the tracker is
                // consulted, so no partial event is sent.
                long eventValue = parameters.getLong("value");
                Tracker tracker = getTracker();
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(eventCategory)
                            .setAction(eventAction)
                            .setLabel(eventLabel)
                            .setValue(eventValue)
                            .build());
                    return true;
                }
            } else if (methodName.equals("logException")) {
                String exDescription = parameters.getString("exceptionDescription");
                boolean isFatal = parameters.getBoolean("isFatal");
                Tracker tracker = getTracker();
                if (tracker != null) {
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(exDescription)
                            .setFatal(isFatal)
                            .build());
                    return true;
                }
            } else if (methodName.equals("logTiming")) {
                String category = parameters.getString("timingCategory");
                // The interval becomes the timing value and "timingName" becomes the timing
                // variable in the builder below.
                long eventValue = parameters.getLong("timingInterval");
                String name = parameters.getString("timingName");
                String label = parameters.getString("timingLabel");
                Tracker tracker = getTracker();
                if (tracker != null) {
                    tracker.send(new HitBuilders.TimingBuilder()
                            .setCategory(category)
                            .setLabel(label)
                            .setVariable(name)
                            .setValue(eventValue)
                            .build());
                    return true;
                }
            } else if (methodName.equals("logSocial")) {
                String socialNetwork = parameters.getString("socialNetwork");
                String socialAction = parameters.getString("socialAction");
                String socialTarget = parameters.getString("socialTarget");

                Tracker tracker = getTracker();
                if (tracker != null) {
                    tracker.send(new HitBuilders.SocialBuilder()
                            .setNetwork(socialNetwork)
                            .setAction(socialAction)
                            .setTarget(socialTarget)
                            .build());
                    return true;
                }
            } else if (methodName.equals("logTransaction")) {
                String transactionId = parameters.getString("identifier");
                String affiliation = parameters.getString("affiliation");
                // getDouble returns a primitive that is boxed into Double here and unboxed again
                // by the builder setters.
                Double revenue = parameters.getDouble("revenue");
                Double tax = parameters.getDouble("tax");
                Double shipping = parameters.getDouble("shipping");
                String currencyCode = parameters.getString("currencyCode");
                Tracker tracker = getTracker();
                if (tracker != null) {
                    tracker.send(new HitBuilders.TransactionBuilder()
                            .setTransactionId(transactionId)
                            .setAffiliation(affiliation)
                            .setRevenue(revenue)
                            .setTax(tax)
                            .setShipping(shipping)
                            .setCurrencyCode(currencyCode)
                            .build());
                    return true;
                }
            } else if (methodName.equals("logTransactionItem")) {
                String transactionId = parameters.getString("identifier");
                String name = parameters.getString("name");
                String sku = parameters.getString("sku");
                String category = parameters.getString("category");
                Double price = parameters.getDouble("price");
                // Quantity is read as a long; a fractional JSON number such as 2.5 is cut to 2 by
                // getLong.
                long quantity = parameters.getLong("quantity");
                String currencyCode = parameters.getString("currencyCode");
                Tracker tracker = getTracker();
                if (tracker != null) {
                    tracker.send(new HitBuilders.ItemBuilder()
                            .setTransactionId(transactionId)
                            .setName(name)
                            .setSku(sku)
                            .setCategory(category)
                            .setPrice(price)
                            .setQuantity(quantity)
                            .setCurrencyCode(currencyCode)
                            .build());
                    return true;
                }
            } else if (methodName.equals("setDryRun")) {

                /*
                * disables sending hits
                *
                * */
                boolean enable = parameters.getBoolean("enable");
                // Dry run is set on the shared GoogleAnalytics instance, so it covers every
                // tracker and succeeds even when no tracker has been created.
                GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(ralnevo.getActivity());
                googleAnalytics.setDryRun(enable);

                return true;

            } else if (methodName.equals("enableAdvertisingTracking")) {

                // The caller gets an "error" entry in the result alongside the false return.
                result.put("error", "Not implemented");
                return false;

            } else if (methodName.equals("setDebug")) {

                /*
                * todo: implement debug mode
                * */
                boolean enable = parameters.getBoolean("enable");
                return true;
            } else if (methodName.equals("getVersion")) {

                // The reported version is a fixed string, not one read from the library at run
                // time.
                result.put("version", "15.0.0");
                return true;
            } else {
                // unknown commands are accepted
                return true;
            }
        } catch (JSONException e) {
            // The stack trace is printed and control falls through to return false.
            e.printStackTrace();
        }
        // Reached after a JSONException or when a logging command found no tracker.
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Returning false reports that this plugin did not handle the activity result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to other handlers.
        return false;
    }

    @Override
    public void onConncectionStatusChanged(boolean connectionStatus) {

    }
}
