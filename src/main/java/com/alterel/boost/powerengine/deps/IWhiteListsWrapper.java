package com.alterel.boost.powerengine.deps;

/**
 * The user's task whitelist; an ignore level of 0 means the package is not listed, any other
 * value is its mark, read with IWhiteListsWrapperChecker.
 */
public interface IWhiteListsWrapper {
    void loadAllTaskWhiteList();

    void setAsyncTaskWhiteListDb(boolean open);

    int getTaskWhiteListIgnoreLevel(String pkgName);
}
