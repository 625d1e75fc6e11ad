/*
 * Abstract base for a locale-aware source of strings and drawables; subclasses fill a string map,
 * name the current locale and open resource files by path.
 */
package com.alterel.firstrelease;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public abstract class LocaleManager {

	protected Context mContext;
	public LocaleManager(Context context) {
		mContext = context.getApplicationContext();
	}
	
	abstract void initStrMap();
	abstract String getLocaleName();
	abstract InputStream getFileStream(String filePath);
	public abstract String getString(String key);
	public abstract Drawable getDrawable(String key);

}
