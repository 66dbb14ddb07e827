/*
 * Thread that runs its held Task at most once, because the reference is cleared after doTask
 * returns.
 */
package com.gt.task;

public class TaskThread extends Thread {
    private Task task;

    @Override
    public void run() {
        if(task!=null){
            task.doTask();
            task = null;
        }
    }
}
