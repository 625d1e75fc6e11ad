/*
 * Adds no members, so it behaves exactly as DatebaseProvider does.
 */
package com.alterel.provider;

public class DatebaseProvider_booster extends DatebaseProvider {
}
