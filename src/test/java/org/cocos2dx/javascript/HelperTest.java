/*
 * Robolectric tests for Helper's static device utilities. Each test first starts the game with
 * Game.start, then checks Helper's result against the activity's own state or against
 * Robolectric's shadows of system services. The tests cover turning a script crash into a Java
 * exception, orientation locking, preference reads with defaults, directory sizes over roots
 * chosen by bit flags, the backup-restore marker kept by AppBackupAgent, notifications posted at
 * once or through an alarm, startup params from a notification tap, advertiser-id thread rules,
 * country fallbacks, the clipboard, the touch wake lock and a few conversions.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.Game;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void jsCrashIsThrownWithTheScriptsStack() {
        Game.start();
        // The JSON's msg becomes the exception message. The top frame is built from filename and
        // lineno, and each trace entry adds one more frame, so a one-entry trace gives a stack of
        // 2.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> Helper.sendCrashlyticsJSCrash(
                "{\"msg\":\"boom\",\"filename\":\"main.js\",\"lineno\":12,\"trace\":[{\"method\":\"update\",\"filename\":\"scene.js\"}]}"));
        assertEquals("boom", crash.getMessage());
        StackTraceElement[] stack = crash.getStackTrace();
        assertEquals(2, stack.length);
        assertEquals("main.js", stack[0].getFileName());
        assertEquals(12, stack[0].getLineNumber());
        assertEquals("update", stack[1].getMethodName());
        assertEquals("scene.js", stack[1].getFileName());

        // With filename missing, parsing fails and the JSONException comes back as the cause of an
        // unchecked RuntimeException.
        RuntimeException bad = assertThrows(RuntimeException.class,
                () -> Helper.sendCrashlyticsJSCrash("{\"msg\":\"boom\",\"lineno\":12,\"trace\":[]}"));
        assertTrue(bad.getCause() instanceof JSONException);
    }

    @Test
    public void orientationIsLockedToTheDisplaysAndUnlocked() {
        AppActivity activity = Game.start();
        // Starting from SENSOR shows that unlocking restores the previous request rather than a
        // fixed value.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        Helper.lockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Helper.unlockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // After switching Robolectric to a landscape configuration, locking follows the display,
        // so the same activity now gets LANDSCAPE.
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        Helper.lockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void preferencesAreReadWithTheirDefaults() {
        AppActivity activity = Game.start();
        activity.getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putBoolean("sound", true).putString("name", "ann").putFloat("speed", 1.5f).putInt("level", 7).commit();
        assertTrue(Helper.getBooleanPropertyFromPreferences("game", "sound", false));
        assertEquals("ann", Helper.getStringPropertyFromPreferences("game", "name", ""));
        assertEquals(1.5f, Helper.getFloatPropertyFromPreferences("game", "speed", 0f), 0f);
        assertEquals(7, Helper.getIntPropertyFromPreferences("game", "level", 0));
        // A missing key, and below it a preferences file that was never written, both return the
        // caller's default.
        assertEquals(3, Helper.getIntPropertyFromPreferences("game", "missing", 3));
        assertEquals("none", Helper.getStringPropertyFromPreferences("other", "name", "none"));
    }

    /**
     * Creates any missing parent directories and writes the given number of zero bytes, so the
     * file's size equals bytes.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void directorySizesAreSummedOverTheChosenRoots() throws Exception {
        AppActivity activity = Game.start();
        File files = new File(activity.getFilesDir(), "assets");
        write(new File(files, "a.bin"), 3);
        write(new File(files, "deep/b.bin"), 5);
        write(new File(activity.getCacheDir(), "assets/c.bin"), 10);
        write(new File(activity.getExternalFilesDir(null), "assets/d.bin"), 100);

        // Flag 0 takes the path as given: a.bin plus the nested deep/b.bin is 3 + 5 = 8 bytes.
        assertEquals(8.0, Helper.getDirectorySize(files.getAbsolutePath(), 0), 0);
        // Flag 1 resolves the relative name under getFilesDir, which gives the same 8.
        assertEquals(8.0, Helper.getDirectorySize("assets", 1), 0);
        // Adding flag 2 brings in the cache root's c.bin: 8 + 10 = 18.
        assertEquals(18.0, Helper.getDirectorySize("assets", 1 | 2), 0);
        // Flags 4 and 8 together add d.bin's 100 bytes from the external files directory, for a
        // total of 118.
        assertEquals(118.0, Helper.getDirectorySize("assets", 1 | 2 | 4 | 8), 0);
        // A path that names a file rather than a directory sums to 0.
        assertEquals("a file is no directory", 0.0, Helper.getDirectorySize(new File(files, "a.bin").getAbsolutePath(), 1), 0);
    }

    @Test
    public void restoredDataIsMarkedUntilReset() {
        Game.start();
        AppBackupAgent agent = Robolectric.buildBackupAgent(AppBackupAgent.class).create().get();
        // Passing false only reads the marker, and before any restore it is unset.
        assertFalse(Helper.isAndroidDataRestored(false));
        agent.onRestoreFinished();
        // Passing true returns the marker and clears it, so the following read is false again.
        assertTrue(Helper.isAndroidDataRestored(true));
        assertFalse(Helper.isAndroidDataRestored(false));

        // forceBackup raises the data-changed flag, which is checked through a fresh
        // BackupManager's shadow.
        Helper.forceBackup();
        assertTrue(shadowOf(new android.app.backup.BackupManager(agent)).isDataChanged());
    }

    @Test
    public void notificationsArePostedAtOnceOrByAlarmAndCleared() throws Exception {
        AppActivity activity = Game.start();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a delay of 0 the notification is posted immediately. Id 7 gives the channel id
        // channel-7, and the next two arguments become the channel's name and description.
        Helper.scheduleLocalNotification("Gift", "Come back", 0, false, 7, "Gifts", "Daily gifts", "{}");
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channel-7", shown.getChannelId());
        NotificationChannel channel = manager.getNotificationChannel("channel-7");
        assertEquals("Gifts", channel.getName());
        assertEquals("Daily gifts", channel.getDescription());
        // The small icon is the launcher mipmap.
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());

        // The start time bounds the trigger from below: a 3600 s delay is 3,600,000 ms after it.
        long before = System.currentTimeMillis();
        Helper.scheduleLocalNotification("Later", "An hour on", 3600, true, 7, "Gifts", "Daily gifts", "{}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 3600_000L);
        // The alarm's PendingIntent carries the broadcast, and delivering it to
        // NotificationsPublisher posts the second notification.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new Helper.NotificationsPublisher().onReceive(activity, broadcast);
        assertEquals(2, shadowOf(manager).size());
        // A broadcast built without the notification's extras leaves the count at 2.
        new Helper.NotificationsPublisher().onReceive(activity, new Intent(activity, Helper.NotificationsPublisher.class));
        assertEquals("a broadcast without its notification posts nothing", 2, shadowOf(manager).size());

        // Clearing removes both posted notifications and cancels the pending alarm too.
        Helper.clearAllNotifications();
        assertEquals(0, shadowOf(manager).size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aNotificationsTapStartsTheGameWithItsParams() throws Exception {
        AppActivity activity = Game.start();
        // The last argument is the JSON a tap should hand back to the game.
        Helper.scheduleLocalNotification("Gift", "Tap me", 0, false, 1, "Gifts", "Daily gifts", "{\"gift\":\"gems\"}");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        Intent[] intents = shadowOf(tap).getSavedIntents();
        // The saved intent that opens AppActivity is the last one in the tap's PendingIntent.
        Intent open = intents[intents.length - 1];
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());

        // Starting the game again with the tap's intent makes the params readable through
        // getAppStartupParams.
        Game.start(open);
        assertEquals("{\"gift\":\"gems\"}", Helper.getAppStartupParams());
    }

    @Test
    public void externalDirectoriesAreGiven() {
        AppActivity activity = Game.start();
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), Helper.getExternalCacheDirPath());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), Helper.getExternalFilesDirPath());
    }

    @Test
    public void advertiserIdIsKeptAndHiddenWhenTrackingIsLimited() throws Exception {
        AppActivity activity = Game.start();
        // Game.offMain runs the lookup off the main thread, and a second lookup returns the same
        // id.
        String id = Game.offMain(Helper::getAdvertiserId);
        assertFalse(id.isEmpty());
        assertEquals(id, Game.offMain(Helper::getAdvertiserId));
        // Called on the main thread, it returns an empty string instead of an id.
        assertEquals("the main thread gets no id", "", Helper.getAdvertiserId());
        // With limit_ad_tracking set to 1, the lookup returns null instead of the id.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        assertNull(Game.offMain(Helper::getAdvertiserId));
    }

    @Test
    public void countryComesFromSimThenNetworkThenLocale() {
        AppActivity activity = Game.start();
        // With no SIM or network country, the default locale gives US.
        assertEquals("US", Helper.getCountryCode());
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // The SIM country comes first and is upper-cased: fr gives FR.
        phone.setSimCountryIso("fr");
        assertEquals("FR", Helper.getUserCountry());
        phone.setSimCountryIso("");
        // An empty SIM country falls back to the network country.
        phone.setNetworkCountryIso("de");
        assertEquals("DE", Helper.getUserCountry());
        // On a CDMA phone the network country is skipped even though it is still de, so the
        // locale's US is used.
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("US", Helper.getUserCountry());
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        AppActivity activity = Game.start();
        Helper.copyToClipboard("code-42");
        // The clipboard write and its toast are only seen after Game.idle runs the pending
        // main-thread work.
        Game.idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Content copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTouchTakesATimedWakeLock() {
        AppActivity activity = Game.start();
        // The timer is 5000 ms, and each touch takes a lock that lasts that long.
        Helper.setWakeTimer(5000);
        activity.getGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        assertEquals("APP INTERACTION LOCK", shadowOf(first).getTag());
        // A second touch releases the lock it holds and takes a new one.
        activity.getGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse("the held lock is replaced", first.isHeld());
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        // At 4990 ms the new lock is still held; 20 ms more reaches 5010 ms, past the 5000 ms
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4990));
        assertTrue(second.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse("the lock times out", second.isHeld());
    }

    @Test
    public void smallUtilities() throws Exception {
        AppActivity activity = Game.start();
        // The conversion multiplies by the system display density, so 20 dp at density 2 is 40 px.
        assertEquals(20f * android.content.res.Resources.getSystem().getDisplayMetrics().density, Helper.DPToPX(20f), 0.001f);

        // The installation date is read from the package's firstInstallTime, in milliseconds.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).firstInstallTime = 1_700_000_000_000L;
        assertEquals(1_700_000_000_000L, Helper.getInstallationDate());

        // The send intent is wrapped in a chooser. The first argument becomes the subject, and the
        // text is the second argument joined directly to the third.
        Helper.shareDialog("Play with me", "Join at ", "https://example.org/game");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join at https://example.org/game", send.getStringExtra(Intent.EXTRA_TEXT));

        // The UTF-8 bytes are decoded back to the same string, so the non-ASCII é survives the
        // conversion.
        assertEquals("héllo", Helper.convertCStringToJniSafeString("héllo".getBytes(StandardCharsets.UTF_8)));
    }
}
