package com.alterel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alterel.model.ViewFileEntry;

import java.io.File;

public class OpenFileBrowserHelper {
	public static boolean callFileBrowser(final Context act, final ViewFileEntry file) {
		
		if (act == null || file == null || TextUtils.isEmpty(file.realPath)) {
			return false;
		}
		
		File mWorkingPath = new File(file.realPath);
		File path = mWorkingPath;
		// walk up to the nearest existing file or directory
		while (true) {
			if (path.exists()) {
				MimeTypeMap map = MimeTypeMap.getSingleton();
				String ext = MimeTypeMap.getFileExtensionFromUrl(path.getName());
				String type = map.getMimeTypeFromExtension(ext);

				// If type is not found, set to all type files
				if (type == null) {
					type = "*/*"; 
				}
				final Uri data = Uri.fromFile(path);
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(data, type);
				// NEW_TASK lets the activity start from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					act.startActivity(intent);
				} catch (Exception IGNORE) {
				}
				// Returns true once an existing path was found, even if startActivity threw
				// because no viewer accepted the intent.
				return true;
			}
			path = path.getParentFile();
			if (path == null) {
				break;
			}
		}
		
		return false;
	}
}
