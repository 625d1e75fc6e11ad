package com.alterel.cpu.temp.dep;

/**
 * What the temperature code needs from the app: where the base temperature is kept, which
 * device-specific sensor path to use, and where errors are reported.
 */
public interface ICpuTempHelper {
    /** The saved base temperature as a whole number, or null / "-1" when none is saved. */
    String getCpuBaseTemp();

    void setCpuBaseTemp(String temp);

    /** One of the SpecifiedPolicy TEMP_PATH_ types; 0 when the device needs no special path. */
    int getSpecifiedType();

    void rpException(Throwable e);
}
