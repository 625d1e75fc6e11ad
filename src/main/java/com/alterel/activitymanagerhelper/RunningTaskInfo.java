package com.alterel.activitymanagerhelper;

/**
 * Return type of ActivityManagerHelper's listing that no source fills.
 */
public class RunningTaskInfo {
}
