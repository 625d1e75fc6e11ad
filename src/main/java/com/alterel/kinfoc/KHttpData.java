package com.alterel.kinfoc;

import java.util.ArrayList;
import java.util.List;

/**
 * One upload: the public data as a text field and the cached rows as file fields named after
 * their tables.
 */
public class KHttpData {

	public String publicData = "";

	public final List<FormFile> files = new ArrayList<FormFile>();

}
