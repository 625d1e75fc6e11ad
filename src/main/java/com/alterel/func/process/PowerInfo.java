/*
 * Plain holder of one app's power usage counters: CPU user and system time, TCP bytes sent and
 * received, sensor time, keep-awake time and awake count, all starting at zero.
 */
package com.alterel.func.process;

public class PowerInfo {
    public long cpuUserTime = 0;
    public long cpuSystemTime = 0;
    public long tcpSentSize = 0;
    public long tcpReceiveSize = 0;
    public long sensorUsedTime = 0;
    public long keepAwakeTime = 0;
    public int awakeCount = 0 ;

    @Override
    public String toString() {
        return "PowerInfo [cpuUserTime=" + cpuUserTime + ", cpuSystemTime=" + cpuSystemTime
                + ", tcpSentSize=" + tcpSentSize + ", tcpReceiveSize=" + tcpReceiveSize
                + ", sensorUsedTime=" + sensorUsedTime + ", keepAwakeTime=" + keepAwakeTime + ",awakeCount=" + awakeCount + "]";
    }


}
