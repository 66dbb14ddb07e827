package com.yahoo.mobile.client.share.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InflateException;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.apps.BinaryConfig;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.List;

/**
 * This class is responsible for launching applications on Android devices
 */
public final class AppLauncher {

    private static final String TAG = "AppLauncher";

    /**
     * Check whether the app with the given package name is installed.<br>
     * If app is not installed, offer option to download by launching the download url, or just notify the user if no
     * download url is given.
     * 
     * @param pContext
     * @param pPackageName
     * @param pPrettyName
     * @param pDownloadURL
     * @return True if the app is installed, else false
     */
    public static boolean checkAndLaunchMarketIfAppUnavailable(Context pContext, String pPackageName,
            String pPrettyName, String pDownloadURL) {
        // Installed here means the package has a launchable entry. A package without a launcher
        // activity counts as unavailable. This method never starts the app itself.
        if (pContext == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (TextUtils.isEmpty(pPackageName)) {
            throw new IllegalArgumentException("packageName must not be empty");
        }

        PackageManager lPm = pContext.getPackageManager();

        // getLaunchIntentForPackage returns null both for a missing package and for one with no
        // launcher activity, so both cases lead to the prompt.
        Intent lLaunchIntent = lPm.getLaunchIntentForPackage(pPackageName);
        if (lLaunchIntent == null) {

            // With no pretty name nothing is shown at all. With a name, a download URL selects the
            // confirmation dialog, otherwise a toast.
            if (!Util.isEmpty(pPrettyName)) {
                if (!Util.isEmpty(pDownloadURL)) {
                    askDownloadAppConfirmation(pContext, pPrettyName, pDownloadURL);
                } else {
                    // Just notify
                    try {
                        // Only InflateException is caught and logged here; any other failure while
                        // showing the toast reaches the caller.
                        Toast.makeText(pContext, pContext.getString(R.string.app_not_available, pPrettyName),
                                Toast.LENGTH_LONG)
                                .show();
                    } catch (InflateException e) {
                        if (Log.sLogLevel <= Log.ERROR) {
                            Log.e(TAG, "Error showing toast", e);
                        }
                    }
                }
            }
            // False is returned whether or not a prompt was shown.
            return false;
        }

        return true;
    }

    /**
     * Attempt to launch app with the applicaiton properties (package name/ pretty name / download url).<br>
     * If app is not installed, offer option to download by launching app store (i.e. Google Play).<br>
     * Currently supports Google Play as app store.
     * 
     * @param context
     * @param packageName
     * @param prettyName
     * @param downloadURL
     * @return True if launch was successful, else false
     * @see ActivityManager#getRecentTasks
     */
    public static boolean launchApp(final Context context, final String packageName, final String prettyName,
            final String downloadURL) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName must not be empty");
        }

        PackageManager pm = context.getPackageManager();

        // Stays true when the download dialog is offered. True therefore means either started or
        // prompted; false only means the app is missing and no prompt could be built.
        boolean launchSuccess = true;
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {

            if (!Util.isEmpty(prettyName) && !Util.isEmpty(downloadURL)) {
                askDownloadAppConfirmation(context, prettyName, downloadURL);
            } else {
                launchSuccess = false;
            }

        } else {
            // An app found among recent tasks is brought back to its existing task instead of
            // being started fresh.
            Intent bkgIntent = getIntentForAppInBackground(context, packageName);
            Intent intentToLaunch;

            if (bkgIntent == null) {
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "Launching app like new");
                }
                // If app isn't in background, launch the app like new
                intentToLaunch = launchIntent;
                intentToLaunch.setAction(Intent.ACTION_MAIN);
                intentToLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces any flags the package manager put on the launch intent.
                // NEW_TASK is required because the context need not be an Activity.
                intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else {
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "Launching app from background");
                }
                // Otherwise, launch from background
                intentToLaunch = bkgIntent;
                // addFlags keeps the NEW_TASK flag already set by getIntentForAppInBackground.
                intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            }

            // startActivity is not wrapped here, so an ActivityNotFoundException reaches the
            // caller.
            context.startActivity(intentToLaunch);
        }

        return launchSuccess;
    }

    /**
     * Show a dialog to download app and launches market url
     * 
     * @param context
     * @param prettyName
     * @param downloadURL
     */
    private static void askDownloadAppConfirmation(final Context context, final String prettyName,
            final String downloadURL) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The dialog appears on a later pass of that loop, after this method has
        // returned.
        Handler mainHandler = new Handler();
        Runnable promptRunnable = new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder cancelConfirmBuilder = new AlertDialog.Builder(context);

                // This build shows only an OK button and never opens the download URL.
                if (Util.isNoDeepLinkBuild()) {
                    // For "No Deep Link" build, the message is just an informational popup
                    cancelConfirmBuilder
                            .setMessage(context.getString(R.string.download_app_generic_partner, prettyName))
                            .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // The message format takes the pretty name twice.
                    cancelConfirmBuilder.setMessage(context.getString(R.string.download_app, prettyName, prettyName))
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    try {
                                        // downloadURL is parsed as given. If no activity handles
                                        // it, the Google Play dialog is shown instead.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
                                    } catch (ActivityNotFoundException e) {
                                        Log.e(TAG, "Unable to match an acivity to do this intent.", e);
                                        showNoGooglePlayDialog(context);
                                    }
                                }
                            }).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                }
                AlertDialog cancelConfirmDialog = cancelConfirmBuilder.create();
                // Showing fails if the context has no window, e.g. an application or service context
                try {
                    cancelConfirmDialog.show();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to show dialog", e);
                }
            }
        };

        mainHandler.post(promptRunnable);

    }

    /**
     * Only this many recent tasks are scanned. An app further back is treated as not running and
     * is launched like new.
     */
    static final int MAX_RECENT_TASKS = 50;

    /**
     * Check if an application for package name is running in the background. If yes, return the intent for activity to
     * launch, otherwise return null.<br>
     * Steps:<br>
     * 1. Get package manager of system<br>
     * 2. Find recent tasks<br>
     * 3. Go over recent task to find the intent with package name match<br>
     * 4. If found, get the activity name and resolve the info<br>
     * 5. Return the intent if it resolves<br>
     * 
     * @param context
     * @param packageName
     * @return If found, return the intent otherwise null
     */
    private static Intent getIntentForAppInBackground(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName must not be empty");
        }

        PackageManager pm = context.getPackageManager();

        ActivityManager activityManger = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

        // Recent tasks are listed most recent first, so the newest matching task wins.
        List<ActivityManager.RecentTaskInfo> recentTaskInfos = activityManger.getRecentTasks(MAX_RECENT_TASKS, 0);
        int taskInfoCount = recentTaskInfos.size();

        // Go over recent tasks
        for (int i = 0; i < taskInfoCount; i++) {
            ActivityManager.RecentTaskInfo recentTaskInfo = recentTaskInfos.get(i);
            // Copy to re-use the intent later
            Intent recentTaskIntent = new Intent(recentTaskInfo.baseIntent);

            // Find package name that equals packageName, ignoring case
            if (recentTaskIntent.getComponent().getPackageName().equalsIgnoreCase(packageName)) {
                // When set, origActivity replaces the base intent's component as the activity to
                // relaunch.
                if (recentTaskInfo.origActivity != null) {
                    recentTaskIntent.setComponent(recentTaskInfo.origActivity);
                }
                // Reset the task
                recentTaskIntent.setFlags((recentTaskIntent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                // Get info regarding the intent
                ResolveInfo resolveInfo = pm.resolveActivity(recentTaskIntent, 0);

                // If resolveInfo is null, skip this
                if (resolveInfo == null) {
                    // A matching task whose activity no longer resolves is skipped, and older
                    // tasks are still checked.
                    continue;
                }

                // We re-use the above intent that launched the app in background
                return recentTaskIntent;
            }
        }

        // Null makes launchApp start the app like new.
        return null;
    }

    /**
     * Show a dialog that notifies the user that he needs Google Play installed to be able to launch partner companion
     * app
     * 
     * @param context
     */
    private static void showNoGooglePlayDialog(final Context context) {
        // Called from the download dialog's click listener with the same context.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.no_google_play_dialog_title);
        alertDialogBuilder.setMessage(R.string.no_google_play_dialog_message);

        // set positive button: OK message
        alertDialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Showing may fail if the activity is already finished
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Failed to show dialog", e);
        }
    }

    /**
     * Launches the android app store (Google Play store) with the specified package name.
     * 
     * @param pActivity
     *            The activity used in launching the intent.
     * @param pPackageName
     *            The package name of the app to display in the store.
     */
    public static void launchAppStore(Activity pActivity, String pPackageName) {
        // Returns silently, so the caller gets no sign that nothing was launched.
        if ((pActivity == null) || pActivity.isFinishing()) {
            // Can't launch with an invalid activity context.
            return;
        }

        final Intent lAppStoreIntent = new Intent(Intent.ACTION_VIEW);
        final BinaryConfig lBinaryConfig = BinaryConfig.getInstance();

        // try the configured app store base url first.
        String lMarketUrl = lBinaryConfig.getProperty("APP_STORE_BASE_URL");
        // The package name is appended directly to the configured base URL, so that URL must end
        // exactly where the package name belongs.
        lAppStoreIntent.setData(Uri.parse(lMarketUrl + pPackageName));
        List<ResolveInfo> lStoreAppsList = pActivity.getPackageManager().queryIntentActivities(lAppStoreIntent, 0);

        // If no activity handles it, fall back to the app store prefix.
        if (Util.isEmpty(lStoreAppsList)) {
            // Unlike the first URL, this fallback is not checked for a handling activity before
            // startActivity.
            lAppStoreIntent.setData(Uri.parse(lBinaryConfig.getProperty("appstore_prefix") + pPackageName));
        }
        pActivity.startActivity(lAppStoreIntent);

    }
}
