package com.drarivik.duba.socketbinder;

import com.garvelin.check.ConflictCommons;

/**
 * Name of the local socket that the IPC server listens on. It carries the build suffix, so two
 * variants of the app installed side by side do not answer each other.
 */
public class BindSocketName {
    public static final String SOCKETNAME = "com.alterel.synipc.socket" + ConflictCommons.getSuffix();
}
