/*
 * Splits a string on a literal, non-regex separator using indexOf and hands each piece to a
 * callback in order. Empty input, an empty separator or a null callback produce nothing.
 */
package com.alterel.util;

import android.text.TextUtils;

public class SplitString
{
	public interface SplitxCallBack {
		public void onPieceFound(String piece);
	}
	public interface SplitBlockCallBack {
		public void onBlockFound(String block);
	}
	
	/**
	 * 与String.split()的差别是：本方法以整个字符串进行匹配（不是正则表达式），适合带特殊字符的分隔符，比如"985->"中的"->"。
	 * @param callBack 用于通知划分片段。
	 */
	public static void splitx(String stringValue, String seperater, SplitxCallBack callBack)
	{
		if(TextUtils.isEmpty(stringValue) 
				|| TextUtils.isEmpty(seperater) 
				|| null == callBack) {
			return;
		}
		
		int start = 0;
		int end = 0;
		while(true) {
			end = stringValue.indexOf(seperater, start);
			if(end == -1) {
				break;
			}
			String piece = stringValue.substring(start, end);
			
			callBack.onPieceFound(piece);
			
			// Moves start to just past the separator, that is end plus the separator length.
			// Example: "->a->b->" with "->" reports "", "a", "b". Leading or adjacent separators
			// give empty pieces, but no trailing empty piece is reported.
			start += end - start + seperater.length();
		}
		
		if(start < stringValue.length()) {
			callBack.onPieceFound(stringValue.substring(start));
		}
	}
}
