package com.yahoo.uda.yi13n;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** This class will provide methods to obtain non-ULT metadata such as
 * the device identifier and various data fields associated with the
 * context of the Android client app.
 */

public class YI13NMetaData {

    /**
     * The fields are static, so every instance shares one set of values. Building another instance
     * overwrites them.
     */
    private static YI13NMetaData _instance = null;

    private static String _appName = "";
    private static String _appVersion = "";
    private static String _deviceIdentifier = "";
    private static String _deviceMake = "";
    private static String _deviceModel = "";
    private static String _carrier = "";
    private static String _screenRes = "";

    /** Constructor sets the relevant metadata
	 *
	 */
    public YI13NMetaData(){
        // Each setter reads YI13N.getInstance().parentActivity or YQLProxy, so YI13N must already
        // exist with parentActivity set.
        this.setScreenResolution();
        this.setAppData();
        this.setDeviceData();
        this.setCarrier();
        this.setDeviceID();
    }

    /** Set Device ID */
    private void setDeviceID(){
        _deviceIdentifier = YQLProxy.getDeviceID(YI13N.getInstance());
    }

    /** Retrieve cellular carrier info */
    private void setCarrier(){
        TelephonyManager tm = (TelephonyManager) YI13N.getInstance().parentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = tm.getNetworkOperatorName();
        // Stores "" instead of null, so getCarrier does not return null from this path.
        if(carrier == null){
            carrier = "";
        }
        _carrier = carrier;
    }


    /** Retrieve Device values from constant Android fields */
    private void setDeviceData(){
        String brand = Build.MANUFACTURER;
        if(brand != null){
            if(brand == null){
                brand = "";
            }
            _deviceMake = brand;
        }
        _deviceModel = Build.MODEL;
    }

    /** Retrieve App name and version info */
    private void setAppData(){
    	YI13N instance = YI13N.getInstance();
        Context context = instance.parentActivity;

        // A config value, when present, takes precedence over the package or resource value. The
        // fallback can leave _appVersion null.
        String appVersionOverride = instance.getConfigValue("appvers");	// Nullable override if provided
		if(appVersionOverride != null){
			_appVersion = appVersionOverride;
		}
		else{
			_appVersion = ULTUtils.getAppVersion(context);
		}

		String appNameOverride = instance.getConfigValue("appname");	// Nullable override if provided
		if(appNameOverride != null){
			_appName = appNameOverride;
		}
		else{
		    _appName = ULTUtils.getAppName(context);
		}
    }

    /** Compute screen res */
    private void setScreenResolution(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) YI13N.getInstance().parentActivity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        int w = displaymetrics.widthPixels;
        StringBuffer sb = new StringBuffer();
        // Width comes first, so 1080 wide by 1920 high gives "1080x1920" for the current
        // orientation.
        sb.append(w).append('x').append(h);
        _screenRes = sb.toString();
    }

    /** Singleton access method */
    public static synchronized YI13NMetaData getInstance(){
        if(_instance == null)
            _instance = new YI13NMetaData();
        return _instance;
    }

    /** Return device identifier */
    public String getDeviceIdentifier(){
        return _deviceIdentifier;
    }

    /** Return device manufacturer info */
    public String getMake(){
        return _deviceMake;
    }

    /** Return device model info */
    public String getModel(){
        return _deviceModel;
    }

    /** Return carrier info */
    public String getCarrier(){
        return _carrier;
    }
    
    /** Return appName value */
    public String getAppName(){
    	return _appName;
    }
    
    /** Return appVersion value */
    public String getAppVersion(){
    	return _appVersion;
    }

    /** Return screen resolution string */
    public String getScreenResolution(){
        return _screenRes;
    }
}
