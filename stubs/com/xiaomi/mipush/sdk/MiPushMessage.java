package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi MiPush's message, which can't be had here: only carried along, never read.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
}
