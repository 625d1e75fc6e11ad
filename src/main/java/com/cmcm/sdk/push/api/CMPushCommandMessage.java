/*
 * Serializable bean carrying a command's name, platform, numeric result code, reason text and
 * argument list; senders fill it through setters, and only command and result code have getters
 * here.
 */
package com.cmcm.sdk.push.api;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a command (register, unregister, bind-device...) sent to the host app with the
 * RECEIVE_COMMAND_RESULT broadcast.
 */
public class CMPushCommandMessage implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized messages readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String command;
    private String platForm;
    private long resultCode;
    private String reason;
    private List<String> commandArguments;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }
}
