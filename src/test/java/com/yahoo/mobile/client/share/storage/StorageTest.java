/*
 * Checks that Storage keeps values across a simulated restart, where resetStorage followed by
 * initStorage brings up a fresh instance. A nested table holding an array and a list of mixed
 * entries, plus a key written twice, are read back from that fresh instance. They are then removed
 * one key at a time and then all at once.
 */
package com.yahoo.mobile.client.share.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void storedObjectsAreReadBackAfterARestartUntilDeleted() {
        Storage.resetStorage();
        // set up and reset before any use, with nothing open to close
        Storage.initStorage(RuntimeEnvironment.getApplication());
        // A second reset and init, this time with storage already open, so the test also covers
        // reopening over an open store.
        Storage.resetStorage();
        Storage.initStorage(RuntimeEnvironment.getApplication());
        Hashtable<Object, Object> item = new Hashtable<Object, Object>();
        item.put("title", "Camera");
        item.put("bids", new int[] { 100, 120 });
        Vector<Object> watched = new Vector<Object>();
        watched.add(new Date(1400000000000L));
        watched.add(null);
        // a type that can't be stored reads back as null, and the entries after it stay in place
        watched.add('x');
        item.put("watched", watched);
        Storage.getInstance().storeDataObject("item", item);
        Storage.getInstance().storeDataObject("count", 3L);
        // Storing under an existing key replaces the value, so count reads back as 4, not 3.
        Storage.getInstance().storeDataObject("count", 4L);

        Storage.resetStorage();
        Storage.initStorage(RuntimeEnvironment.getApplication());
        Hashtable<?, ?> read = (Hashtable<?, ?>) Storage.getInstance().getDataObject("item");
        assertEquals("Camera", read.get("title"));
        assertArrayEquals(new int[] { 100, 120 }, (int[]) read.get("bids"));
        // List.equals compares element by element across List types, so the Vector read back can
        // be checked against Arrays.asList. The Date entry must survive, and the null entry must
        // keep its place.
        assertEquals(Arrays.asList(watched.get(0), null, null), read.get("watched"));
        assertEquals(4L, Storage.getInstance().getDataObject("count"));

        Storage.getInstance().deleteDataObject("item");
        assertNull(Storage.getInstance().getDataObject("item"));
        // reset() on the instance clears every key, not only deleted ones, so count is gone too.
        Storage.getInstance().reset();
        assertNull(Storage.getInstance().getDataObject("count"));
    }
}
