/*
 * Answers the power engine's whitelist mark queries by passing each integer mark unchanged to the
 * matching TaskWhiteListMetaData.MarkHelper test, one method per test. The class holds no state of
 * its own.
 */
package com.alterel.boost.powerengine.deps;

import com.alterel.dao.TaskWhiteListMetaData;

public class WhiteListsWrapperCheckerDepsImpl implements IWhiteListsWrapperChecker {

    @Override
    public boolean isUserModified(int mark) {
        return TaskWhiteListMetaData.MarkHelper.isUserModified(mark);
    }

    @Override
    public boolean isUserWhiteList(int mark) {
        return TaskWhiteListMetaData.MarkHelper.isUserWhiteList(mark);
    }

    @Override
    public boolean isUserUnchecked(int mark) {
        return TaskWhiteListMetaData.MarkHelper.isUserUnchecked(mark);
    }

    @Override
    public boolean isUserChecked(int mark) {
        return TaskWhiteListMetaData.MarkHelper.isUserChecked(mark);
    }

    @Override
    public boolean isUserUnwhite(int mark) {
        return TaskWhiteListMetaData.MarkHelper.isUserUnwhite(mark);
    }

}
