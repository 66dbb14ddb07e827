/*
 * Debugging helpers that capture the device log as text, copy an app database file into a debug
 * folder, and locate that folder. getDebugFilePath is the shared piece: copyFile writes into it
 * and the external config readers look for their file there.
 */
package com.yahoo.mobile.client.share.debug;

import android.content.Context;

import com.yahoo.mobile.client.share.storage.FileStorage_old;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;

/**
 * Provides utilities needed by debugging purposes.
 */
public class DebugHelperBase {
    protected static final String TAG = "DebugHelper";

    public static String getLogString() {
        // The -d flag makes logcat dump the current buffer and exit, so the read loops below end;
        // -v time prefixes each line with a timestamp.
        String[] cmd = new String[] { "logcat", "-d", "-v", "time" };
        String s = "";
        String line;
        try {
            StringBuilder full = new StringBuilder();

            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            full.append("Log snapshot saved on " + (new Date()).toString() + "\n");
            full.append("--stdin--\n");
            while (true) {
                line = r.readLine();
                if (line == null) {
                    break;
                }

                full.append(line);
                full.append("\n");
            }
            r.close();

            // Standard error is read only after standard output has been drained, and it is
            // appended under its own header.
            r = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            full.append("--stderr--\n");
            while (true) {
               line = r.readLine();
               if (line == null) {
                  break;
               }

               full.append(line);
               full.append("\n");
            }

            return full.toString();
        } catch( IOException e) {
            e.printStackTrace();
        }
        // Reached only when an IOException occurred, returning an empty string instead of a
        // partial log.
        return s;
    }

    protected static void copyFile(Context context, String fileName) {
        // The source is the file named fileName in the app's database directory; the copy keeps
        // the same name inside the debug folder and is written in 4096-byte chunks.
        File f = context.getDatabasePath(fileName);

        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            OutputStream os = new FileOutputStream(new File(getDebugFilePath() + "/" + fileName));
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
               os.write(buffer, 0, count);
            }

            is.close();
            os.close();
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getDebugFilePath() {
        File debugFiles = new File(FileStorage_old.getYahooAppDataFolder(null), "Debug");
        // Creates the Debug folder on first use; if it is missing and cannot be created, the fixed
        // /sdcard path is returned instead.
        if( !debugFiles.exists() && !debugFiles.mkdirs() ) {
            return "/sdcard";
        }

        return debugFiles.toString();
    }
}
