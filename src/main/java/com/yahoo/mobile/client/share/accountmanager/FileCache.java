package com.yahoo.mobile.client.share.accountmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.MD5Digest;
import com.yahoo.mobile.client.share.util.StringHelper;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Local account IO interface for saving data to the files directory of the Android Filesystem.
 * 
 * @hide
 */
public class FileCache {
    
    private static final String TAG = "FileCache";
    private File mCacheDir;

    //The folder name for profile image
    private static final String PROFILE_IMAGE_PATH = "profileimage";
    
    //Any char in this array will be replaced with '_'
    private static final char[] ILLEGAL_CHARACTERS = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };
    
    /**
     * Static and filled again by every constructor; re-adding the same characters has no effect.
     */
    private static Set<Character> mIllegalCharSet = new HashSet<Character>();

    /**
     * @param context Application context.
     */
    public FileCache(Context context) {
        int i = 0;
        for( i = 0; i < ILLEGAL_CHARACTERS.length ; i++){
            mIllegalCharSet.add( ILLEGAL_CHARACTERS[i]);
        }
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            if (Log.sLogLevel <= Log.DEBUG) {
                Log.d(TAG, "Context.getFilesDir() is null");
            }
        } else {
            mCacheDir = new File(filesDir.getAbsolutePath() + File.separator + PROFILE_IMAGE_PATH);
            if (!mCacheDir.exists()) {
                // The result of mkdirs is ignored, so getFile may return a path in a folder that
                // does not exist.
                mCacheDir.mkdirs();
            }
        }
    }

    /**
     * @return The file, or null if failed
     */
    public File getFile(String imageUrl) {
        // Null when the files dir was unavailable at construction. Both methods then return early.
        if (mCacheDir == null){
            return null;
        }

        String md5 = GenerateMd5(imageUrl);

        for(int i = 0 ; i < md5.length() ; i++){
            char c = md5.charAt(i);
            if(mIllegalCharSet.contains(c)){
                md5 =  md5.replace(c, '_');
            }
        }
        return new File(mCacheDir, md5);
    }

    public void clearUselessFile(Set<String> imageUrls) {
        if (mCacheDir == null){
            return;
        }

        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Deletes every file in the folder that matches none of the given URLs. A null or empty
        // set deletes all of them, including the shared "default" file.
        for (File file : files) {
            boolean remove = true;
            if(!Util.isEmpty(imageUrls)) {
                for(String imageUrl : imageUrls) {
                    // Compares with the hash before the '_' replacement that getFile applies.
                    if (!Util.isEmpty(imageUrl) && file.getName().equals(GenerateMd5(imageUrl))) {
                        remove = false;
                        break;
                    }
                }
            }

            if(remove) {
                file.delete();
            }
        }
    }

    private static String GenerateMd5(String imageUrl) {
        byte[] fileNameBytes = null;
        if (!Util.isEmpty(imageUrl)) {
            MD5Digest fileNameDigest = new MD5Digest();
            fileNameDigest.updateString(imageUrl);
            fileNameBytes = fileNameDigest.digest();
        }
        String fileName = null;
        if (!Util.isEmpty(fileNameBytes)) {
            fileName = StringHelper.getStringFromBytes(fileNameBytes);
        } else {
            // A null or empty image URL, or an empty digest, maps here, so all such URLs share one
            // file.
            fileName = "default";
        }
        return fileName;
    }
}
