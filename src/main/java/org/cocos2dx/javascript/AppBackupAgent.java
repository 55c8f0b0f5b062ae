package org.cocos2dx.javascript;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * The app's backup agent. It backs up the game's preferences through Android's own helper and,
 * once Android has restored them, marks the app's data as restored for Helper to read.
 */
public class AppBackupAgent extends BackupAgentHelper {
    /** Where the engine's UserDefault keeps the game's settings. */
    private static final String GAME_PREFS = "Cocos2dxPrefsFile";
    private static final String STATE_PREFS = "app_backup_state";
    private static final String RESTORED = "restored";

    @Override
    public void onCreate() {
        addHelper("prefs", new SharedPreferencesBackupHelper(this, GAME_PREFS));
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(RESTORED, true).commit();
    }

    public static boolean isDataRestored(Context context) {
        return context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).getBoolean(RESTORED, false);
    }

    public static void resetRestoredState(Context context) {
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().remove(RESTORED).commit();
    }

    public static void forceBackup(Context context) {
        new BackupManager(context).dataChanged();
    }
}
