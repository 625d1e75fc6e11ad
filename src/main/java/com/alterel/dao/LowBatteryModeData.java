/*
 * Plain holder for one low-battery-mode row: LowBatteryModeDao fills it from cursor rows and reads
 * it back when inserting or updating, and its setters only assign values, with no checks.
 */
package com.alterel.dao;

public class LowBatteryModeData {

    /**
     * Row id, 0 until the object is inserted or read; the DAO's update matches rows by it.
     */
    private int mId;
    private String mPkgs;
    /**
     * The DAO sorts by this time and may raise it during a batch insert to keep the batch strictly
     * increasing.
     */
    private long mOpTime;
    private int mDataType;
    private int mCount;

    //数据来源标志，从数据库读取时为1
    private int mFrom;

    public int getId() {
        return mId;
    }

    public String getPkgs() {
        return mPkgs;
    }

    public long getOpTime() {
        return mOpTime;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getCount() {
        return mCount;
    }

    public int getFrom() {
        return mFrom;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setPkgs(String pkgs) {
        mPkgs = pkgs;
    }

    public void setOpTime(long opTime) {
        mOpTime = opTime;
    }

    public void setDataType(int dataType) {
        mDataType = dataType;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

}
