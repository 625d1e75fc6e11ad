package com.alterel.boost.powerengine.process;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps one power engine scan found, in the order it lists them.
 */
public class ProcessResult {
    private final List<ProcessModel> mData;

    public ProcessResult(List<ProcessModel> data) {
        mData = data == null ? new ArrayList<ProcessModel>() : data;
    }

    public List<ProcessModel> getData() {
        return mData;
    }
}
