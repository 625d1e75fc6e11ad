/*
 * Carries clean options: the process models to clean, the task type (default 1), mnFrom and
 * mbAllDataToClean.
 */
package com.alterel.boost.boostengine.process;

import com.alterel.func.process.ProcessModel;

import java.util.List;

public class ProcessCleanSetting {
    public List<ProcessModel> cleanData;
    // Task type.
    public int taskType = 1;
    public int mnFrom = 0;
    public boolean mbAllDataToClean = false;
}
