/*
 * Static bridge helpers called by the game's script layer to reach Android services from the
 * current activity returned by ralnevo.getActivity(). Local notifications are the most stateful
 * part: scheduleLocalNotification builds each notification, numbers it from a static counter,
 * records the highest id in the "notification_data" preferences and either posts it at once or
 * sets an alarm that fires NotificationsPublisher. clearAllNotifications reads that stored id
 * range back to cancel the pending alarms. Orientation locking keeps state across lockOrientation
 * and unlockOrientation, and setWakeTimer installs a single touch listener that renews a screen
 * wake lock. The remaining helpers read preferences, storage sizes, locale, advertising id and
 * install time, and open the clipboard or a share chooser.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Every member is static, so all callers share one orientation state, one notification counter and
 * one wake lock.
 */
public class Helper {

    /**
     * Requested orientation captured by lockOrientation, later requested again by
     * unlockOrientation.
     */
    private static int defaultOrientation;
    /**
     * Orientation measured by the last lockOrientation call; stays null until that method has run
     * once.
     */
    private static ScreenOrientation lastOrientation;

    //notification utils
    private static int mCurrentNotificationID;
    /**
     * Intent extra keys shared by the alarm intent built in scheduleLocalNotification and by
     * NotificationsPublisher.onReceive, so both sides must use these same constants.
     */
    private static final String GAME_VERSION = "game-version";
    private static final String NOTIFICATION_ID = "notification-id";
    private static final String NOTIFICATION = "notification";

    /**
     * Held between touches; replaced on each touch-up so that only one lock from this listener is
     * held at a time.
     */
    private static PowerManager.WakeLock interactionWakeLock;

    //shared preferences
    private static final String SHARED_PREF_NAME = "notification_data";
    /**
     * Keys for the lower and upper bounds of the id range that clearAllNotifications walks when
     * cancelling alarms.
     */
    private static final String SHARED_PREF_MIN_NOTIFICATION = "min_n";
    private static final String SHARED_PREF_MAX_NOTIFICATION = "max_n";
    /**
     * Cached lazily by getNotificationSharedPref; stays null until the first notification call.
     */
    private static SharedPreferences notificationSharedPref;

    /**
     * UNKNOWN is only the starting value in lockOrientation; the width and height comparison
     * always replaces it.
     */
    enum ScreenOrientation {UNKNOWN, PORTRAIT, LANDSCAPE}

    /**
     * Decodes raw bytes from native code as UTF-8; on the encoding exception it logs and returns
     * an empty string instead of throwing.
     */
    public static String convertCStringToJniSafeString(byte[] jcString) {
        String jniCompatibleString = "";
        try{
            jniCompatibleString = new String(jcString, "UTF-8");
        } catch (UnsupportedEncodingException e){
            Log.e("convertCStringToJniSafeString", "Couldn't convert the jbyteArray to jstring");
            return "";
        }
        return jniCompatibleString;
    }

    /**
     * Never returns normally: it turns a script error report into a Java exception so the crash is
     * recorded with script frames. The input must be JSON with "msg", "filename", "lineno" and a
     * "trace" array of objects carrying "method" and "filename"; a missing key or bad JSON becomes
     * a RuntimeException that wraps the parse error.
     */
    public static void sendCrashlyticsJSCrash(String stackTrace) {
        List<StackTraceElement> parsedStack = new LinkedList<>();
        String errorLabel = "";
        try {
            JSONObject stackEntries = new JSONObject(stackTrace);
            errorLabel = stackEntries.getString("msg");
            String filename = stackEntries.getString("filename");
            int lineno = stackEntries.getInt("lineno");
            // The first frame is the error site itself, e.g. {"msg":"x is
            // undefined","filename":"main.js","lineno":12} gives frame js_class.x is
            // undefined(main.js:12).
            parsedStack.add(new StackTraceElement("js_class", errorLabel, filename, lineno));
            JSONArray trace = stackEntries.getJSONArray("trace");
            for (int i = 0; i < trace.length(); i++) {
                JSONObject el = trace.getJSONObject(i);
                String method = el.getString("method");
                String file = el.getString("filename");
                int line = 0;
                parsedStack.add(new StackTraceElement("js_class", method, file, line));
            }
        } catch (Exception e){
            throw new RuntimeException(e);
        }

        // The message label becomes the exception message, and the built frames replace the Java
        // stack, so the report shows only script frames.
        RuntimeException th = new RuntimeException(errorLabel);
        StackTraceElement[] stackArray = parsedStack.toArray(new StackTraceElement[(parsedStack.size())]);
        th.setStackTrace(stackArray);
        throw th;
    }

    /**
     * Pins the activity to its present shape by comparing display width and height; a square
     * display counts as landscape because only width < height gives portrait.
     */
    public static void lockOrientation() {
        // Saved before the new request so unlockOrientation can return to it.
        defaultOrientation = ralnevo.getActivity().getRequestedOrientation();
        int currentOrientation;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ralnevo.getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        ScreenOrientation orientation = ScreenOrientation.UNKNOWN;

        if(width < height){
            orientation = ScreenOrientation.PORTRAIT;
        }else{
            orientation = ScreenOrientation.LANDSCAPE;

        }

        if (orientation == ScreenOrientation.LANDSCAPE) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            ralnevo.getActivity().setRequestedOrientation(currentOrientation);
            lastOrientation = orientation;
        }
        else if (orientation == ScreenOrientation.PORTRAIT) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            ralnevo.getActivity().setRequestedOrientation(currentOrientation);
            lastOrientation = orientation;
        }
    }

    /**
     * The two branches request lastOrientation again, then the final call requests
     * defaultOrientation from lockOrientation, so the last request is the one left in place.
     */
    public static void unlockOrientation() {
        if (lastOrientation == Helper.ScreenOrientation.LANDSCAPE) {
            ralnevo.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (lastOrientation == Helper.ScreenOrientation.PORTRAIT) {
            ralnevo.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ralnevo.getActivity().setRequestedOrientation(defaultOrientation);
    }

    /**
     * When the preferences object is null this returns false rather than defValue; the string,
     * float and int variants below follow the same pattern with "" or 0.
     */
    public static boolean getBooleanPropertyFromPreferences(String pref, String key, boolean defValue){
        SharedPreferences sharedPref = ralnevo.getActivity().getSharedPreferences(pref, Context.MODE_PRIVATE);
        if (sharedPref == null) {
            return false;
        } else {
            return sharedPref.getBoolean(key, defValue);
        }
    }

    public static String getStringPropertyFromPreferences(String pref, String key, String defValue){
        SharedPreferences sharedPref = ralnevo.getActivity().getSharedPreferences(pref, Context.MODE_PRIVATE);
        if (sharedPref == null) {
            return "";
        } else {
            return sharedPref.getString(key, defValue);
        }
    }

    public static float getFloatPropertyFromPreferences(String pref, String key, float defValue){
        SharedPreferences sharedPref = ralnevo.getActivity().getSharedPreferences(pref, Context.MODE_PRIVATE);
        if (sharedPref == null) {
            return 0;
        } else {
            return sharedPref.getFloat(key, defValue);
        }
    }

    public static int getIntPropertyFromPreferences(String pref, String key, int defValue){
        SharedPreferences sharedPref = ralnevo.getActivity().getSharedPreferences(pref, Context.MODE_PRIVATE);
        if (sharedPref == null) {
            return 0;
        } else {
            return sharedPref.getInt(key, defValue);
        }
    }

    /**
     * Returns the total byte count of files under a directory as a double, or -1.0 when an
     * exception occurs. An existing directory path is measured directly; otherwise the path is
     * resolved against each app storage root selected in flag.
     */
    public static double getDirectorySize(String path, int flag){
        File f;
        try {
            f = new File(path);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -1.0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1.0;
        }

        try {
            // Any path that is not an existing directory, relative paths included, takes the
            // flag-driven branch.
            if (!f.isDirectory()) {
                //assuming the given path is not absolute, check the directories selected by the flag bits
                // (1: files, 2: cache, 4: external cache, 8: external files)
                double size = 0.0;
                File dir;
                String filepath;
                // Bits are tested independently and their sizes summed, e.g. flag 3 measures path
                // under both the files and cache roots, while flag 0 returns 0.0.
                if ((flag & 1) == 1) {
                    filepath = ralnevo.getActivity().getFilesDir().getAbsolutePath();
                    dir = new File(filepath, path);
                    if (dir.isDirectory()) {
                        size += getDirectorySizeRecursive(dir);
                    }
                }
                if ((flag & 2) == 2) {
                    filepath = ralnevo.getActivity().getCacheDir().getAbsolutePath();
                    dir = new File(filepath, path);
                    if (dir.isDirectory()) {
                        size += getDirectorySizeRecursive(dir);
                    }
                }
                if ((flag & 4) == 4) {
                    // getExternalCacheDir can return null when external storage is unavailable;
                    // the resulting exception falls into the catch below and yields -1.0.
                    filepath = ralnevo.getActivity().getExternalCacheDir().getAbsolutePath();
                    dir = new File(filepath, path);
                    if (dir.isDirectory()) {
                        size += getDirectorySizeRecursive(dir);
                    }
                }
                if ((flag & 8) == 8) {
                    filepath = ralnevo.getActivity().getExternalFilesDir(null).getAbsolutePath();
                    dir = new File(filepath, path);
                    if (dir.isDirectory()) {
                        size += getDirectorySizeRecursive(dir);
                    }
                }
                return size;
            } else {
                return getDirectorySizeRecursive(f);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -1.0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1.0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1.0;
        }
    }

    /**
     * Depth-first sum of plain file lengths; an unreadable directory (listFiles null or throwing)
     * contributes 0.0 instead of failing the whole total.
     */
    public static double getDirectorySizeRecursive(File f){
        File[] files;
        try {
            files = f.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
        if (files == null) {
            return 0.0;
        }
        double size = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                size += getDirectorySizeRecursive(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Reports whether the backup agent restored app data, and when resetFlag is true clears that
     * state after reading it, so the next call returns the reset value.
     */
    public static boolean isAndroidDataRestored(boolean resetFlag){
        boolean isRestored =  AppBackupAgent.isDataRestored(ralnevo.getActivity());
        Log.d("cocos2d-x", "isAndroidDataRestored : " + String.valueOf(isRestored));
        if (resetFlag){
            AppBackupAgent.resetRestoredState(ralnevo.getActivity());
        }
        return isRestored;
    }

    public static void forceBackup(){
        AppBackupAgent.forceBackup(ralnevo.getActivity());
        Log.d("cocos2d-x", "forceBackup");
    }

    /**
     * Posts a notification now when delaySeconds is 0 or less, otherwise sets an alarm to post it
     * later through NotificationsPublisher. The notification reopens this activity with userInfo
     * as the "extraParams" extra.
     */
    public static void scheduleLocalNotification(String title, String content, long delaySeconds, boolean abortWhenIdle, long channelNumber, String channelName, String channelDescription, String userInfo){
        NotificationManager notificationManager = (NotificationManager)ralnevo.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences notSharedPref = getNotificationSharedPref();
        // Converts to an absolute wall-clock time, e.g. 60 seconds from now gives now + 60000 ms,
        // used both as the alarm time and as the notification's shown time.
        long delayMS = 1000 * delaySeconds;
        long schedulingTime = System.currentTimeMillis() + delayMS;

        int iconID = ralnevo.getActivity().getResources().getIdentifier("ic_launcher", "mipmap", ralnevo.getActivity().getPackageName());
        // On Android 8.0 and 8.1 the background drawable is used as the notification icon
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            iconID = ralnevo.getActivity().getResources().getIdentifier("ic_launcher_background", "drawable", ralnevo.getActivity().getPackageName());
        }

        // Each channelNumber maps to its own channel id, e.g. 3 becomes "channel-3".
        String channelID = String.format("channel-%d", channelNumber);

        // Channels exist only from Android 8.0; creating one again with the same id updates its
        // name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ralnevo.getActivity(), channelID)
        .setSmallIcon(iconID)
        .setContentTitle(title)
        .setContentText(content)
        .setWhen(schedulingTime);

        //intent that will reopen the app when clicked
        Intent intent = new Intent(ralnevo.getActivity(), ralnevo.getActivity().getClass());
        intent.putExtra("extraParams", userInfo);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ralnevo.getActivity());
        stackBuilder.addParentStack(ralnevo.getActivity().getClass());
        stackBuilder.addNextIntent(intent);
        // The request code keeps the low 28 bits of the clock, so it is always a non-negative int
        // and usually differs between calls, which keeps earlier content intents from being
        // overwritten by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) (System.currentTimeMillis() & 0xfffffff), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // The counter starts at 0 in each process, so the first id is 1; after Integer.MAX_VALUE -
        // 1 the modulo wraps it back to 0.
        mCurrentNotificationID = (mCurrentNotificationID + 1) % Integer.MAX_VALUE;
        // Stored as the upper bound that clearAllNotifications walks when cancelling alarms.
        notSharedPref.edit().putInt(SHARED_PREF_MAX_NOTIFICATION, mCurrentNotificationID).apply();

        AlarmManager alarmManager = (AlarmManager) ralnevo.getActivity().getSystemService(Context.ALARM_SERVICE);
        int gameVersion = 0;
        try {
            // The installed version code is stored with the alarm so NotificationsPublisher can
            // compare it on delivery; if the lookup fails, 0 is used.
            gameVersion = ralnevo.getActivity().getPackageManager().getPackageInfo(ralnevo.getActivity().getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        if(delaySeconds > 0){
            //set alarm for notification

            Intent notificationIntent = new Intent(ralnevo.getActivity(), NotificationsPublisher.class);
            notificationIntent.putExtra(NOTIFICATION_ID, mCurrentNotificationID);
            notificationIntent.putExtra(NOTIFICATION, builder.build());
            notificationIntent.putExtra(GAME_VERSION, gameVersion);

            Log.d("cocos2d-x", "sending notification id : " + String.valueOf(mCurrentNotificationID));

            // The notification id is also the broadcast request code, which lets
            // clearAllNotifications rebuild a matching PendingIntent for each id, since extras
            // play no part in matching.
            PendingIntent notificationAlarmIntent = PendingIntent.getBroadcast(ralnevo.getActivity(), mCurrentNotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            // abortWhenIdle set to true selects RTC_WAKEUP, which can wake the device; false
            // selects RTC, which waits until the device is awake.
            int alarmType = abortWhenIdle ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
            Log.d("cocos2d-x", "alarm type : " + String.valueOf(alarmType));
            alarmManager.set(alarmType, schedulingTime, notificationAlarmIntent);
        }else{
            notificationManager.notify(mCurrentNotificationID, builder.build());
        }

    }

    /**
     * Returns "" when the external cache directory is unavailable and the call throws.
     */
    public static String getExternalCacheDirPath(){
        try {
            return ralnevo.getActivity().getExternalCacheDir().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getExternalFilesDirPath(){
        try {
            return ralnevo.getActivity().getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Removes shown notifications, then cancels pending alarms for every id from the stored
     * minimum to the stored maximum. With nothing stored the defaults are min 1 and max 0, so the
     * loop does not run.
     */
    public static void clearAllNotifications() {
        NotificationManager notificationManager = (NotificationManager)ralnevo.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        SharedPreferences notSharedPref = getNotificationSharedPref();
        int maxNID = notSharedPref.getInt(SHARED_PREF_MAX_NOTIFICATION , 0);
        int minNID = notSharedPref.getInt(SHARED_PREF_MIN_NOTIFICATION, 1);
        for(int i = minNID; i <= maxNID; ++i){
            Log.d("cocos2d-x", " clear notification " + String.valueOf(i));

            AlarmManager alarmManager = (AlarmManager) ralnevo.getActivity().getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(ralnevo.getActivity(), NotificationsPublisher.class);
            // Rebuilds the same component and request code used when scheduling, so the cancel
            // targets the alarm set for id i.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ralnevo.getActivity(), i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                Log.e("cocos2d-x", "AlarmManager update was not canceled. " + e.toString());
            }
        }
        // Moves the lower bound past the current counter so the next clear starts after the ids
        // handled here.
        notSharedPref.edit().putInt(SHARED_PREF_MIN_NOTIFICATION, mCurrentNotificationID + 1).apply();

    }

    /**
     * Returns the advertising id, null when the user has limited ad tracking, and "" when the info
     * is missing or any lookup error occurs.
     */
    public static String getAdvertiserId(){
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ralnevo.getActivity());
            if (adInfo == null){
                return "";
            }
            return adInfo.isLimitAdTrackingEnabled() ? null : adInfo.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * From Android N the first entry of the locale list is used; the result is the region code of
     * that locale and may be empty.
     */
    public static String getCountryCode(){
        Locale currentLocale;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            currentLocale = ralnevo.getActivity().getResources().getConfiguration().getLocales().get(0);
        } else{
            currentLocale = ralnevo.getActivity().getResources().getConfiguration().locale;

        }
        return currentLocale.getCountry();

    }

    /**
     * Clipboard access and the toast are run on the UI thread, so this can be called from the game
     * thread.
     */
    public static void copyToClipboard(final String stringToCopy) {
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ClipboardManager clipboard = (ClipboardManager) ralnevo.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Content", stringToCopy);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ralnevo.getActivity(), "Content copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Guards the listener install so that repeated calls only update lockDelayMS.
     */
    private static boolean isWakeLockSet = false;
    private static long lockDelayMS = 0;

    /**
     * After the first call, every finger lift on the game view keeps the screen on for the latest
     * delayMS.
     */
    public static void setWakeTimer(int delayMS){
        lockDelayMS = delayMS;
        if (!isWakeLockSet) {
            isWakeLockSet = true;
            ((AppActivity) ralnevo.getActivity()).getGLSurfaceView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_UP: {
                            PowerManager mgr = (PowerManager)ralnevo.getActivity().getSystemService(Context.POWER_SERVICE);
                            // Releasing the earlier lock before making a new one restarts the
                            // timeout on each touch-up rather than stacking locks.
                            if(interactionWakeLock != null && interactionWakeLock.isHeld()){
                                interactionWakeLock.release();
                            }
                            interactionWakeLock = mgr.newWakeLock(
                                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                                    "APP INTERACTION LOCK");

                            // The timed acquire releases itself after lockDelayMS, so the screen
                            // stays on for that long after the last touch.
                            interactionWakeLock.acquire(lockDelayMS);
                            break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the game view still handles
                    // the touch.
                    return false;
                }
            });
        }
    }

    // Utils

    private static SharedPreferences getNotificationSharedPref(){
        // Lazy load on first use; later calls return the cached instance.
        if(notificationSharedPref == null){
            notificationSharedPref = ralnevo.getActivity().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
        return notificationSharedPref;
    }

    /**
     * Uses system display density, e.g. 16 dp at density 2.0 gives 32 px.
     */
    public static float DPToPX(final float dp){
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static String getAppStartupParams(){
        return AppActivity.getExtraParams();
    }

    /**
     * Tries the SIM country, then the network country unless the phone type is CDMA, then the
     * locale region; each source counts only as a two-letter code and is uppercased, e.g. "us"
     * becomes "US". Any exception moves on to the next source, and "" is the final fallback.
     */
    public static String getUserCountry(){
        try {
            final TelephonyManager tm = (TelephonyManager) ralnevo.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }

        try {
            return getCountryCode().toUpperCase(Locale.US);
        }
        catch (Exception e) { }

        return "";
    }


    /**
     * Returns the first install time in milliseconds since the epoch, or 0 when the package lookup
     * fails.
     */
    public static long getInstallationDate() {
        Context context = AppActivity.getContext().getApplicationContext();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * Opens a system chooser for plain-text sharing; title is used as both the subject and the
     * chooser heading.
     */
    public static void shareDialog(String title, String messageToShare, String urlToShare)
    {
        Log.d("cocos2d-x", "open android share dialog");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The message and URL are joined with no separator, so any spacing must already be in
        // messageToShare.
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageToShare + urlToShare);

        // Create intent to show chooser
        Intent chooser = Intent.createChooser(sendIntent, title);
        ralnevo.getActivity().startActivity(chooser);
    }

    /**
     * Alarm target that posts the notification built by scheduleLocalNotification under the id
     * stored with it.
     */
    public static class NotificationsPublisher extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("cocos2d-x", "got notification id : " + String.valueOf(intent.getIntExtra(NOTIFICATION_ID, -1)));

            int gameVersion = intent.getIntExtra(GAME_VERSION, 0);
            int packageGameVersion = 0;
            try {
                packageGameVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {

            }

            // The version check applies only on Android 8.1 and earlier, where a notification
            // stored by an older install is dropped when its version is lower than the installed
            // one.
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) && (gameVersion < packageGameVersion)){
                // on Android 8.1 and below, skip notifications scheduled by an older game version
                return;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            // Nothing is posted when the alarm intent carries no notification.
            if (notification == null) {
                return;
            }
            notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, -1), notification);
        }
    }
}
