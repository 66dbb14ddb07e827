/*
 * Unit of work with one entry point that takes no arguments and returns nothing, so any result
 * must come out through side effects.
 */
package com.gt.task;

public interface Task {
    void doTask();
}
