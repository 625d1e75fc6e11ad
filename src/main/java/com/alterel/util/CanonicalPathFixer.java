package com.alterel.util;

import java.io.File;
import java.io.IOException;

public class CanonicalPathFixer {
	/**
	 * The canonical form of file. When that path does not exist although file does (the resolved
	 * link went stale), the absolute form of file is returned instead.
	 */
	public static File get(File file) throws IOException {
		File canonical = file.getCanonicalFile();
		if (!canonical.exists() && file.exists()) {
			return file.getAbsoluteFile();
		}
		return canonical;
	}
}
