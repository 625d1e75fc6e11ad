package com.alterel.util;

/**
 * A parameter type of the native scan methods in NativeScanBridge, which have no Java callers;
 * the native side defines its contents.
 */
public class SpecialFolder {
}
