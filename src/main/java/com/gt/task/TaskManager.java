/*
 * Holds a thread limit of three and free and running TaskThread lists in static fields, so every
 * instance shares them. run builds a cached pool through Executors.
 */
package com.gt.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class TaskManager {
    private static int maxThreadNumber = 3;

    private static List<TaskThread> freeList = new ArrayList<TaskThread>();
    private static List<TaskThread> runningList = new ArrayList<TaskThread>();

    public void run(){
        Executors.newCachedThreadPool();

    }

}
