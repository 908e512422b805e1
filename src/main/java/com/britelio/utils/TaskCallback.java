/*
 * Declares three callbacks for a task's start, run and completion stages.
 */
package com.britelio.utils;

public interface TaskCallback { 
    void processInit(); 
    void processRun(); 
    void processCompleted(); 
}
