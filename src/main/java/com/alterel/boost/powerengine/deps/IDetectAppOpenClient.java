package com.alterel.boost.powerengine.deps;

import com.alterel.utilext.AppInfo;

import java.util.Map;

/**
 * When the user last opened each app, keyed by package; null when unknown.
 */
public interface IDetectAppOpenClient {
    Map<String, AppInfo> getAllOpenedAppInfo();
}
