/*
 * Decodes a nonzero whitelist mark into the user choices the process scan follows.
 */
package com.alterel.boost.powerengine.deps;

public interface IWhiteListsWrapperChecker {
    boolean isUserModified(int mark);

    boolean isUserWhiteList(int mark);

    boolean isUserUnchecked(int mark);

    boolean isUserChecked(int mark);

    boolean isUserUnwhite(int mark);
}
