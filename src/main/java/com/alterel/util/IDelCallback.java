package com.alterel.util;

import java.util.List;

/**
 * What a delete walk asks of its caller: which flags are set, the age limit, the white lists, and
 * where to report each deleted file and the counts at the end.
 */
public interface IDelCallback {
	int getEnableFlags();

	int getDelFlags();

	int getDelFileTimeLimit();

	List<String> getFileWhiteList();

	List<String> getFolderWhiteList();

	void onDeleteFile(String strFileName, long deletedSize);

	void afterDel(int folderCount, int fileCount, int imageCount, int videoCount, int audioCount);
}
