/*
 * Broadcasts a stats string to every registered Observer. setChanged must run first, because
 * otherwise Observable notifies nobody.
 */
package com.yahoo.uda.yi13n;

import java.util.Observable;

/**
 * Library statistics that apps observe through YI13N.addLibraryObserver: each debug-mode upload
 * posts its URI and the server's results.
 */
public class YI13NStatistics extends Observable {

    public void postStats(String stats) {
        setChanged();
        notifyObservers(stats);
    }
}
