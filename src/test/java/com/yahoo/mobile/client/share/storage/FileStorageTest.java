/*
 * Checks where the app data folder lands and how a folder tree is removed. With external storage
 * mounted the folder is a fixed subfolder named with the app id under that storage, and
 * FileStorage_old builds its own path there. Once the storage is removed the folder moves under
 * the app's files directory. removeDirectory deletes a folder together with its contents and
 * reports whether it did.
 */
package com.yahoo.mobile.client.share.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    @Test
    public void appDataFoldersAreOnExternalStorageWhenMountedElseAmongTheAppsFiles() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(external + "/yahoo/yhkauction", FileStorage.getYahooAppDataFolder(context));
        // FileStorage_old doesn't need the context for this path; null still yields the folder
        // under external storage.
        assertEquals(external + "/Yahoo!/share", FileStorage_old.getYahooAppDataFolder(null));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(context.getFilesDir().getAbsolutePath() + "/yahoo/yhkauction", FileStorage.getYahooAppDataFolder(context));
        // A null context gives null rather than a path.
        assertNull(FileStorage.getYahooAppDataFolder(null));
    }

    @Test
    public void removeDirectoryDeletesTheFolderWithItsFiles() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache");
        assertTrue(new File(folder, "a").mkdirs() && new File(folder, "b.txt").createNewFile());
        // Dropping the empty subfolder leaves a folder that holds one plain file.
        new File(folder, "a").delete();
        assertTrue(FileStorage.removeDirectory(folder));
        assertFalse(folder.exists());
        // A second call on the folder, now gone, returns false.
        assertFalse(FileStorage.removeDirectory(folder));
    }
}
