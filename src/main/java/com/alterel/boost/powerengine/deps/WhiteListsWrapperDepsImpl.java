/*
 * Binds the power engine's whitelist operations to the static WhiteListsWrapper. The flag given to
 * the constructor goes with every call, so one instance always addresses the same list.
 */
package com.alterel.boost.powerengine.deps;

import com.alterel.settings.WhiteListsWrapper;

public class WhiteListsWrapperDepsImpl implements IWhiteListsWrapper {
    private boolean mbPowerWhiteList = false;
    public WhiteListsWrapperDepsImpl(final boolean bPowerWhiteList) {
        mbPowerWhiteList = bPowerWhiteList;
    }

    @Override
    public void loadAllTaskWhiteList() {
        WhiteListsWrapper.loadAllTaskWhiteList(mbPowerWhiteList);
    }

    @Override
    public void setAsyncTaskWhiteListDb(boolean open) {
        WhiteListsWrapper.setAsyncTaskWhiteListDb(open, mbPowerWhiteList);
    }

    @Override
    public int getTaskWhiteListIgnoreLevel(String pkgName) {
        return WhiteListsWrapper.getTaskWhiteListIgnoreLevel(pkgName, mbPowerWhiteList);
    }
}
