package com.yahoo.mobile.client.share.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileStorage_old {

    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory(); 
    public static final String YAHOO_DATA_FOLDER = "Yahoo!";
    /**
     * Data lives under "Yahoo!/share" for every app, separate from the per-app folder used by
     * FileStorage.
     */
    public static final String YAHOO_APP_DATA_FOLDER_RELATIVE = YAHOO_DATA_FOLDER + File.separator + "share";
     
     /**
      * Same behaviour as FileStorage.removeDirectory: only direct children are deleted, and a
      * non-directory returns false.
      */
     public static boolean removeDirectory(final File directory) {
         boolean isDirDeleteSuccess = false;
         if (directory.isDirectory()) {
             isDirDeleteSuccess = true;
             File[] files = directory.listFiles();
             for (File file : files) {
                 if (!file.delete()) { 
                     isDirDeleteSuccess = false;
                 } 
             }
             if (!directory.delete()) {
                 isDirDeleteSuccess = false;
             }
         }
         return isDirDeleteSuccess; 
     }
     
     public static File getSuitableStorageDirectory(Context pContext) {
         File retDirRef = null;
         String extStorageState = Environment.getExternalStorageState();
         if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
             retDirRef = Environment.getExternalStorageDirectory();
         } else if (pContext != null) {
             // OK, we don't have any external media. So the best choice is to get internal storage directory.
             retDirRef = pContext.getFilesDir();
         }
         return retDirRef;
     }
     
     /**
      * The directory is used without a null check, so callers need mounted external storage or a
      * non-null context.
      */
     public static String getYahooAppDataFolder(Context pContext) {
        // We don't know which location will have sufficient storage space.
        // SO this code returns a possible location, and not an optimal one. 
        return getSuitableStorageDirectory(pContext).getAbsolutePath() + File.separator + YAHOO_APP_DATA_FOLDER_RELATIVE;
    }

}
