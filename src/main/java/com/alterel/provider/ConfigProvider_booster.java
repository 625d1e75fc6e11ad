/*
 * Adds no members, so it behaves exactly as ConfigProvider does.
 */
package com.alterel.provider;

public class ConfigProvider_booster extends ConfigProvider {
}
