package com.yahoo.mobile.client.share.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.yahoo.mobile.client.share.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * A collection of shared Android related utility methods
 */
public class AndroidUtil {
    private static final String TAG = "AndroidUtil";

    /**
     * Content view sizes cached per orientation for the life of the process. They are filled by
     * the listener form of getContentViewSize and reset only by clearStoredContentViewSize.
     */
    private static Point sPortraitContentViewSize;
    private static Point sLandscapeContentViewSize;
    
    /**
     * The rotation-to-orientation table depends on the natural orientation. On a natural-landscape
     * device, ROTATION_0 is landscape and ROTATION_90 is reverse portrait. A square natural
     * orientation uses the portrait table.
     */
    public static void lockScreenToCurrentOrientation(Activity activity) {
        final int rotation = ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        if (getNaturalOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }
    }

    /**
     * Hands the orientation choice back to the system and undoes lockScreenToCurrentOrientation.
     */
    public static void freeScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Gives the orientation of the display at ROTATION_0. At 90 or 270 degrees, width and height
     * are swapped to undo the rotation. Example: 1920x1080 reported at ROTATION_90 becomes
     * 1080x1920, which is portrait. An unknown rotation leaves 0x0, which is reported as square.
     */
    public static int getNaturalOrientation(Activity activity) {
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();

        int rotation = display.getRotation();
        int width = 0;
        int height = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                width = display.getWidth();
                height = display.getHeight();
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                width = display.getHeight();
                height = display.getWidth();
                break;
        }
        int retval = Configuration.ORIENTATION_LANDSCAPE;

        if (width == height) {
            // square
            if (Log.sLogLevel <= Log.INFO) {
                Log.i(TAG, "Natural Orientation is sqare");
            }
            retval = Configuration.ORIENTATION_SQUARE;
        }
        else if (width > height) {
            if (Log.sLogLevel <= Log.INFO) {
                Log.i(TAG, "Natural Orientation is landscape");
            }
            retval = Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            if (Log.sLogLevel <= Log.INFO) {
                Log.i(TAG, "Natural Orientation is portrait");
            }
            retval = Configuration.ORIENTATION_PORTRAIT;
        }
        return retval;
    }

    /**
     * Calls the package manager to determine if another application is present to
     * handle an intent.
     * 
     * @param context
     *            a context with package manager
     * @param intent
     *            the Intent
     * @return True if an application is available to handle the intent
     *        <p>
     *        False if there are no applications that can resolve the intent
     */
    public static boolean isHandlerAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();

        // Flags 0 apply no MATCH_DEFAULT_ONLY filter, so activities without the DEFAULT category
        // also count.
        ResolveInfo info = packageManager.resolveActivity(intent, 0);
        if (info != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Read raw resource at given id in UTF-8
     * @param pContext An open Context to the resources
     * @param pRawResourceId Raw resource id
     * @return String representing contents of resource, null if a read error occurs
     */
    public static String readRawTextResource(Context pContext, int pRawResourceId) {

        // Lines are joined again with '\n'. CR LF becomes LF, and non-empty content always ends in
        // '\n'.
        InputStream lRawResourceIS = pContext.getResources().openRawResource(pRawResourceId);
        BufferedReader lBuffreader = null;

        try {
            lBuffreader = new BufferedReader(new InputStreamReader(lRawResourceIS, "UTF-8"));
        }
        catch (UnsupportedEncodingException e1) {
            // Platform doesn't support UTF-8? Not worrying about it
        }

        StringBuilder lText = new StringBuilder();
        String lResult;

        // If the UTF-8 reader could not be created, the result is an empty string, not null. Null
        // is returned only when a read fails.
        if (lBuffreader != null) {
            String lCurrentLine;

            try {
                while ((lCurrentLine = lBuffreader.readLine()) != null) {
                    lText.append(lCurrentLine).append('\n');
                }
                lResult = lText.toString();
            }
            catch (IOException e) {
                lResult = null;
            }
            finally {
                try {
                    lBuffreader.close();
                }
                catch (IOException e) {
                    // ignore
                }
            }
        }
        else {
            lResult = lText.toString();
        }
        return lResult;
    }

    /**
     * Persists a photo record in the images database so that the image can be access using a
     * content provider.
     * <p>
     * Note, it is highly recommended that this be done in a background thread
     * 
     * @param pContext Calling context
     * @param pImageFile Image file
     * @param pMimeType Mime type
     * @param pTitle Title for the image
     * @param pDescription Description of the image
     * @param pDateTaken Time stamp for when the image was taken or -1 if unknown.
     * @param pOrientation Orientation of image in degrees, 0, 90, 180, 270 or -1 if unknown.
     * @param pLocation Geo location of the image or null if none
     * @return The resource URI of the created image file
     * @throws FileNotFoundException If the image file does not exist
     */
    public static Uri saveMediaEntry(Context pContext, File pImageFile, String pMimeType,
            String pTitle, String pDescription, long pDateTaken, int pOrientation, Location pLocation)
            throws FileNotFoundException {

        // Fails before any values are built. pImageFile must also have a parent directory, because
        // its parent is read below.
        if (pImageFile == null || !pImageFile.exists()) {
            throw new FileNotFoundException();
        }

        ContentValues lValues = new ContentValues();

        lValues.put(Images.ImageColumns.TITLE, pTitle);
        lValues.put(Images.ImageColumns.DISPLAY_NAME, pImageFile.getName());

        if (!Util.isEmpty(pDescription)) {
            lValues.put(Images.ImageColumns.DESCRIPTION, pDescription);
        }

        // -1 means unknown. Added and modified columns hold seconds; the taken column holds milliseconds.
        if (pDateTaken > -1) {
            lValues.put(Images.ImageColumns.DATE_ADDED, pDateTaken / 1000);
            lValues.put(Images.ImageColumns.DATE_TAKEN, pDateTaken);
            lValues.put(Images.ImageColumns.DATE_MODIFIED, pDateTaken / 1000);
        }

        lValues.put(Images.ImageColumns.MIME_TYPE, pMimeType);

        if (pOrientation > -1) {
            lValues.put(Images.ImageColumns.ORIENTATION, pOrientation);
        }

        // Images are grouped by folder. The bucket ID is the hash of the lower-cased parent path,
        // and the bucket name is the lower-cased folder name.
        File lParent = pImageFile.getParentFile();
        String lPath = lParent.toString().toLowerCase(new Locale("en-US"));
        String lName = lParent.getName().toLowerCase(new Locale("en-US"));
        lValues.put(Images.ImageColumns.BUCKET_ID, lPath.hashCode());
        lValues.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, lName);
        lValues.put(Images.ImageColumns.SIZE, pImageFile.length());

        if (pLocation != null) {
            lValues.put(Images.ImageColumns.LATITUDE, pLocation.getLatitude());
            lValues.put(Images.ImageColumns.LONGITUDE, pLocation.getLongitude());
        }

        // The entry points at the existing file by its path.
        lValues.put("_data", pImageFile.getPath());
        ContentResolver lResolver = pContext.getContentResolver();

        Uri lUri;
        // Any insert failure is logged and turned into a null result instead of an exception.
        try {
            lUri = lResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, lValues);
        } catch (Exception e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error saving media file", e);
            }

            lUri = null;
        }

        return lUri;
    }

    /**
     * Gets the mime type associated with a file name
     * 
     * @param pFileName
     *            File name
     * @return The mime type of the file, or null if it cannot be determined.
     */
    public static String getMimeType(String pFileName) {
        String lResult = null;

        if (!Util.isEmpty(pFileName)) {
            // Searches the whole string. lPos > 0 skips names with no dot and names whose only dot
            // comes first, such as ".jpg". A trailing dot leaves an empty suffix, which gives
            // null. Example: "Photo.JPG" becomes "jpg".
            int lPos = pFileName.lastIndexOf('.');

            if (lPos > 0) {
                String lSuffix = pFileName.substring(lPos + 1);
                if (!Util.isEmpty(lSuffix)) {
                    lResult = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            lSuffix.toLowerCase(Locale.US));
                }
            }
        }

        return lResult;
    }

    /**
     *  Gets the device vendor and model name, with the first character capitalized automatically. If the device name
     *  already starts with the manufacturer, this method only returns the model name to avoid repetition
     *  
     * @return The vendor and model name of the device.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Example: manufacturer "vendor" with model "X1" gives
        // "Vendor X1". Model "vendor X1" also gives "Vendor X1".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirstChar(model);
        } 
        else {
            return capitalizeFirstChar(manufacturer) + " " + model;
        }
    } 

    private static String capitalizeFirstChar(String s) {
        // Null or empty becomes "". Only the first character is ever changed.
        if (s == null || s.length() == 0) {
            s = "";
        }

        else {
            char first = s.charAt(0);
            if (!Character.isUpperCase(first)) {
                s = Character.toUpperCase(first) + s.substring(1);
            }
        }

        return s;
    }

    /**
     * Gets the actual dimensions of the content view (central part of the screen, excluding status
     * bar and ActionBar).
     * 
     * @param pActivity The Activity to obtain the content view from
     * @param pOutSize Used to store the Point representing the dimensions of the content view
     */
    public static void getContentViewSize(Activity pActivity, Point pOutSize) {
        // Before layout the view reports 0x0, so callers should check for zeros. pOutSize is left
        // unchanged if the activity is null or finishing.
        if (pActivity != null && !pActivity.isFinishing() && pOutSize != null) {
            View lContentView = pActivity.getWindow().findViewById(android.R.id.content);

            pOutSize.set(lContentView.getWidth(), lContentView.getHeight());
        }
    }

    /**
     * Helper to set background drawable without using deprecated methods.
     * @param pView Android view
     * @param pDrawable Drawable for background
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View pView, Drawable pDrawable) {
        // Below JELLY_BEAN, setBackgroundDrawable is the only way to set a background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pView.setBackground(pDrawable);
        }
        else {
            pView.setBackgroundDrawable(pDrawable);
        }
    }

    /**
     * Interface definition for a callback to be invoked when the content view
     * size has been acquired, which in some cases is an asynchronous process.
     */
    public static interface IContentViewSizeListener {
        
        /**
         * Called when the content view size has been acquired and stored.
         * 
         * @param pSize The size of the content view after inflation.
         */
        void onContentViewSizeReady(Point pSize);
    }
    
    /**
     * Gets the size of the content view (central part of the screen, excluding status bar and 
     * ActionBar). When orientation changes, this method returns the last acquired portrait and 
     * landscape sizes. If the size is not known yet, the result is delivered asynchronously
     * (thread is not blocked).
     * <p/>
     * If no prior content view sizes have been obtained and the content view is not laid out yet,
     * this method registers a global layout listener and invokes the callback once the layout is done.
     * 
     * @param pActivity The Activity to obtain the content view from
     * @param pListener Used for delivering the content size.
     */
    public static void getContentViewSize(Activity pActivity, IContentViewSizeListener pListener) {
        // Any orientation other than landscape, including square, uses the portrait cache.
        boolean isLandscape = pActivity.getResources().getConfiguration().orientation == 
                Configuration.ORIENTATION_LANDSCAPE;
        
        if (isLandscape && sLandscapeContentViewSize != null) {
            pListener.onContentViewSizeReady(sLandscapeContentViewSize);            
        }
        else if (!isLandscape && sPortraitContentViewSize != null) {
            pListener.onContentViewSizeReady(sPortraitContentViewSize);            
        }
        else { // we don't have cached sizes for the current orientation
            final Point lContentViewSize = new Point();
            
            getContentViewSize(pActivity, lContentViewSize); 
            
            // A zero in either dimension means the view has not been laid out yet.
            if (lContentViewSize.x > 0 && lContentViewSize.y > 0) {
                // we've got sizes ready already, so store them and notify callback
                storeContentViewSizeAndNotify(lContentViewSize, pListener, isLandscape);
            }
            else { // sizes are not calculated yet, so ask for size and notify asynchronously
                final View lContentView = pActivity.getWindow().findViewById(android.R.id.content);
                final boolean lLandscape = isLandscape;
                // The listener removes itself on the first layout pass, so the callback fires
                // once. removeOnGlobalLayoutListener exists only from API 16; older releases use
                // removeGlobalOnLayoutListener.
                lContentView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    lContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                else {
                                    lContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                                
                                // Whatever size is read after layout is cached as it is, with no
                                // check for zero.
                                AndroidUtil.getContentViewSize(pActivity, lContentViewSize);
                                AndroidUtil.storeContentViewSizeAndNotify(lContentViewSize, pListener, lLandscape);
                            }
                        });
            }
        }
    }

    /**
     * The listener gets the same Point object that is cached, so changing it changes the cached
     * size.
     */
    private static void storeContentViewSizeAndNotify(Point pContentViewSize, 
            IContentViewSizeListener pListener, boolean pIsLandscape) {
        if (pIsLandscape) {
            sLandscapeContentViewSize = pContentViewSize;
        }
        else {
            sPortraitContentViewSize = pContentViewSize;
        }
        
        pListener.onContentViewSizeReady(pContentViewSize);
    }
    
    /**
     * Call this when the content size changes without an orientation change, so the next request
     * measures again.
     */
    public static void clearStoredContentViewSize() {
        sPortraitContentViewSize = null;
        sLandscapeContentViewSize = null;
    }

    /**
     * Gets the dimensions of the of the content view (central part of the screen, excluding status
     * bar and ActionBar). It's the same as {@code getContentViewSize} but use {@code DisplayMetrics}
     * instead.
     * 
     * @param pActivity The Activity to obtain the content view metrics from
     * @param pOutMetrics Used to store the metrics object of the content view
     */
    public static void getContentViewMetrics(Activity pActivity, DisplayMetrics pOutMetrics) {
        // Density and other fields come from the default display. Only width and height are
        // replaced with the content view's size.
        if (pActivity != null && !pActivity.isFinishing() && pOutMetrics != null) {
            View lContentView = pActivity.getWindow().findViewById(android.R.id.content);
            
            pActivity.getWindowManager().getDefaultDisplay().getMetrics(pOutMetrics);
            
            pOutMetrics.widthPixels = lContentView.getWidth();
            pOutMetrics.heightPixels = lContentView.getHeight();
        }
    }    

    /**
     * Fills in a metrics object with the content of the {@code DisplayMetrics} from the
     * default Android Display.
     * 
     * @param pActivity The Activity to obtain the Display metrics from
     * @param pOutMetrics Used to store the content of the metrics
     */
    public static void getDefaultDisplayMetrics(Activity pActivity, DisplayMetrics pOutMetrics) {
        if (pActivity != null && !pActivity.isFinishing() && pOutMetrics != null) {
            pActivity.getWindowManager().getDefaultDisplay().getMetrics(pOutMetrics);
        }
    }

    /**
     * Fills in a metrics object with the content of the {@code DisplayMetrics} from an application context
     *
     * @param context a valid Application context
     * @param pOutMetrics Used to store the content of the metrics
     */
    public static void getDefaultDisplayMetrics(final Context context, DisplayMetrics pOutMetrics) {
        // Only these seven fields are copied. pOutMetrics must not be null when context is set.
        if (context != null) {
            final DisplayMetrics lMetrics = context.getResources().getDisplayMetrics();
            pOutMetrics.widthPixels = lMetrics.widthPixels;
            pOutMetrics.heightPixels = lMetrics.heightPixels;
            pOutMetrics.density = lMetrics.density;
            pOutMetrics.densityDpi = lMetrics.densityDpi;
            pOutMetrics.scaledDensity = lMetrics.scaledDensity;
            pOutMetrics.xdpi = lMetrics.xdpi;
            pOutMetrics.ydpi = lMetrics.ydpi;
        } else {
            Log.e(TAG, "getDefaultDisplayMetrics null context");
        }
    }

    /**
     * Takes pHtmlText and applies Linkify to it without damaging the HTML
     * 
     * @param pHtmlText HTML formatted string
     * @param pLinkifyMode By default try {Linkify.ALL}
     * @return Spannable<br>
     *         If {@code pHtmlText} pHtmlText is null or empty, an empty {@link SpannableString}
     *         is returned
     */
    public static Spannable applyLinkifyToHtml(String pHtmlText, int pLinkifyMode) {
        final Spannable lResult;

        // Linkify never runs on null or empty input.
        if (Util.isEmpty(pHtmlText)) {
            lResult = new SpannableString("");
        }
        else {
            final Spanned lSpannedHtmlText = Html.fromHtml(pHtmlText);

            // The HTML link spans are read from the parsed text before Linkify runs, so their
            // original ranges and flags are known.
            final Object[] lHtmlUrlSpans = lSpannedHtmlText.getSpans(0, lSpannedHtmlText.length(),
                    URLSpan.class);

            final Spannable lSpannableText = new SpannableString(lSpannedHtmlText);
            Linkify.addLinks(lSpannableText, pLinkifyMode);

            // Linkify may mess up the span markers of links already in the text,
            // so the original HTML spans are set again afterwards
            for (final Object lUrlSpan : lHtmlUrlSpans) {
                final int lSpanStart = lSpannedHtmlText.getSpanStart(lUrlSpan),
                        lSpanEnd = lSpannedHtmlText.getSpanEnd(lUrlSpan),
                        lSpanFlags = lSpannedHtmlText.getSpanFlags(lUrlSpan);
                // Setting the same span object again moves it back to its original range and
                // flags.
                lSpannableText.setSpan(lUrlSpan, lSpanStart, lSpanEnd, lSpanFlags);
            }
            lResult = lSpannableText;
        }
        return lResult;
    }

    /**
     * Checks whether an android Context is valid or for some reason is finishing or invalid
     *  Most of the time it accepts an instance of activity as a parameter
     *  
     * @param context an Android context
     * @return the status of the given context
     */
    @SuppressLint("NewApi")
	public static boolean isValid(final Context context) {
        // A non-Activity context is valid whenever it is non-null. isDestroyed exists only from
        // API 17, so older releases check isFinishing alone.
        boolean lValid = false;
        
        if (context != null) {
            if (context instanceof Activity) {
                final Activity activity = ((Activity) context);
                boolean invalidActivity = activity.isFinishing();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    invalidActivity |= activity.isDestroyed();
                }
                
                if (invalidActivity) {
                    return lValid;
                }
            }
            lValid = true;
        }
        
        return lValid;
    }
}
