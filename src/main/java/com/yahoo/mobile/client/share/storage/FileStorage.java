package com.yahoo.mobile.client.share.storage;

import android.content.Context;
import android.os.Environment;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.io.File;

public class FileStorage {
    
    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory(); 
    public static final String YAHOO_DATA_FOLDER = "yahoo";
    /**
     * Built when the class is first loaded, so the APP_ID config must be readable by then; the
     * result has the form "yahoo/" plus the APP_ID value.
     */
    public static final String YAHOO_APP_DATA_FOLDER_RELATIVE = YAHOO_DATA_FOLDER + File.separator + ApplicationBase.getStringConfig("APP_ID");
     
     /**
      * Deletes only direct children, so a nested non-empty directory makes the call return false.
      * A path that is not a directory returns false.
      */
     public static boolean removeDirectory(final File directory) {
         boolean isDirDeleteSuccess = false;
         if (directory.isDirectory()) {
             isDirDeleteSuccess = true;
             File[] files = directory.listFiles();
             // Keeps going after a failed delete so as many entries as possible are removed; the
             // flag records any failure.
             for (File file : files) {
                 if (!file.delete()) { 
                     isDirDeleteSuccess = false;
                 } 
             }
             // A directory can only be deleted once empty, so this must follow the loop.
             if (!directory.delete()) {
                 isDirDeleteSuccess = false;
             }
         }
         return isDirDeleteSuccess; 
     }
     
     public static File getSuitableStorageDirectory(Context pContext) {
         File retDirRef = null;
         String extStorageState = Environment.getExternalStorageState();
         // Only MEDIA_MOUNTED picks external storage; a read-only mount falls back to internal
         // storage.
         if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
             retDirRef = Environment.getExternalStorageDirectory();
         } else if (pContext != null) {
             // OK, we don't have any external media. So the best choice is to get internal storage directory.
             retDirRef = pContext.getFilesDir();
         }
         // Null when external storage is not mounted and the context is null.
         return retDirRef;
     }
     
     public static String getYahooAppDataFolder(Context pContext) {
         String retStr = null;
         // We don't know which location will have sufficient storage space.
         // SO this code returns a possible location, and not an optimal one. 
         File baseDir = getSuitableStorageDirectory(pContext);
         // The null from getSuitableStorageDirectory is passed on to the caller.
         if (baseDir != null) {
             retStr = baseDir.getAbsolutePath() + File.separator + YAHOO_APP_DATA_FOLDER_RELATIVE;
         }
        return retStr;
    }
}
