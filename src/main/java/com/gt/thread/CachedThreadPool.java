/*
 * Process-wide static holder for one fixed-size ExecutorService. init must run first; after that,
 * addTask queues runnables and shutdown stops the pool from accepting new work. Before init, both
 * calls silently do nothing.
 */
package com.gt.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedThreadPool {
    private static ExecutorService executorService;

    public static void init(int number){
        executorService = Executors.newFixedThreadPool(number);
    }

    public static void addTask(Runnable runnable){
        if(executorService!=null){
            executorService.execute(runnable);
        }
    }

    public static void shutdown(){
        if(executorService!=null){
            executorService.shutdown();
        }
    }
}
