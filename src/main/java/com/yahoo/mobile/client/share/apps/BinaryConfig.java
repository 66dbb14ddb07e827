/*
 * Loads key-value configuration from the application's asset files into a Properties object,
 * optionally seeded from a defaults asset whose entries the main asset overrides. A single cached
 * instance is shared through the static getInstance methods and is rebuilt whenever a different
 * non-null asset path is requested. Missing or unreadable assets are not errors: they are logged
 * at verbose level and leave the object with whatever was loaded so far.
 */
package com.yahoo.mobile.client.share.apps;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.InputStream;
import java.util.Properties;

public class BinaryConfig extends Properties {

    private static final long serialVersionUID = 6710874541010202325L;
    private static final String TAG = "binconfig";
    private static final String FILENAME_BIN_CONFIG = "binconfig.properties";
    private static final String FILENAME_BIN_CONFIG_DEFAULTS = "binconfig.default.properties";

    private static BinaryConfig sInstance;
    private String mBinConfigPath;

    /**
     * Mixes the asset path into the Properties hash so two configs with equal entries but
     * different paths hash differently, consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((mBinConfigPath == null) ? 0 : mBinConfigPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof BinaryConfig)) {
            return false;
        }
        BinaryConfig other = (BinaryConfig) obj;
        if (mBinConfigPath == null) {
            if (other.mBinConfigPath != null) {
                return false;
            }
        } else if (!mBinConfigPath.equals(other.mBinConfigPath)) {
            return false;
        }
        return true;
    }

    private BinaryConfig(String pBinConfigPath, String pBinConfigDefaultsPath) {
        mBinConfigPath = pBinConfigPath;
        boolean defaultsLoaded = false;

        if (!Util.isEmpty(pBinConfigDefaultsPath)) {
            Properties defaults = new Properties();
            try {
                InputStream defaultsIs = ApplicationBase.getInstance().getAssets().open(pBinConfigDefaultsPath);
                if (defaultsIs != null) {
                    defaults.load(defaultsIs);
                    // Defaults go in first so that load below overwrites any key also present in
                    // the main asset; for example, a default timeout=10 and a main timeout=30
                    // leave 30.
                    putAll(defaults);
                    defaultsLoaded = true;
                }
            } catch( Exception e ) {
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "No binary config defaults found from: " + pBinConfigDefaultsPath);
                }
            }
        }

        try {
            InputStream lIs = ApplicationBase.getInstance().getAssets().open(mBinConfigPath);
            if (lIs != null) {
                load(lIs);
            }
        } catch( Exception e ) {
            if (Log.sLogLevel <= Log.VERBOSE) {
                if (defaultsLoaded) {
                    Log.v(TAG, "Binary config loaded from defaults only from: " + pBinConfigDefaultsPath);
                } else {
                    Log.v(TAG, "Unable to find binary config");
                }
            }
        }
    }

    public static BinaryConfig getInstance() {
        return getInstance(FILENAME_BIN_CONFIG, FILENAME_BIN_CONFIG_DEFAULTS);
    }

    public static BinaryConfig getInstance(String pBinConfigPath) {
        // A null path keeps the cached instance, while a different path replaces it with one built
        // without defaults. A later call to the no-argument getInstance then rebuilds again with
        // defaults, because the paths differ.
        if (sInstance == null || (pBinConfigPath != null && !pBinConfigPath.equals(sInstance.mBinConfigPath))) {
            sInstance = new BinaryConfig(pBinConfigPath, null);
        }

        return sInstance;
    }

    private static BinaryConfig getInstance(String pBinConfigPath, String pBinConfigDefaultsPath) {
        if (sInstance == null || (pBinConfigPath != null && !pBinConfigPath.equals(sInstance.mBinConfigPath))) {
            sInstance = new BinaryConfig(pBinConfigPath, pBinConfigDefaultsPath);
        }

        return sInstance;
    }

}
