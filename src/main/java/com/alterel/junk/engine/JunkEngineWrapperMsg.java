/*
 * Defines the handler message code used to post info updates.
 */
package com.alterel.junk.engine;

public class JunkEngineWrapperMsg {
    public static final int MSG_HANDLER_UPDATE_INFO = 0x1F4;

}
