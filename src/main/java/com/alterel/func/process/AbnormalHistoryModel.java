/*
 * Holds one abnormal-process history entry: the last optimization time, the reason it was recorded
 * and a key given as a type code plus an object. Plain setters fill it, and only the time can be
 * read back.
 */
package com.alterel.func.process;

/**
 * 异常进程历史保留记录
 *
 */
public class AbnormalHistoryModel {

    /**
     * 添加到历史记录中的类型,异常进程的cpu使用率超过预期
     */
    public final static int TYPE_CPU_ABNORMAL = 1;

    /**
     * 添加到历史记录中的类型,<br>
     * 因为短期间内多次启动导致的清理
     */
    public final static int TYPE_FREQ_START = 2;

    public long getLastOptTime() {
        return lastOptTime;
    }

    public void setLastOptTime(long lastOptTime) {
        this.lastOptTime = lastOptTime;
    }

    /**
     * Accepts any int; TYPE_CPU_ABNORMAL and TYPE_FREQ_START are the values this class defines.
     */
    public void setLastOptType(int type) {
        this.lastOptType = type;
    }

    // 上次优化时间
    private long lastOptTime;
    // 上次加入异常历史的类型
    private int lastOptType;

    public void setType(int type) {
        this.type = type;
    }

    // 上次加入异常历史设置的key的类型
    private int type;

    public void setObj(Object obj) {
        this.obj = obj;
    }

    // 上次加入异常历史设置的key的对象
    private Object obj;
}
