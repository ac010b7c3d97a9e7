package com.bellador.mlibrary.util;

import android.net.Uri;
import android.text.TextUtils;

import com.bellador.mlibrary.LBase;

import java.io.File;

public class UriUtils {

	public static Uri getResouceUri(int resId) {
		return Uri.parse("res://" + LBase.getApplication().getPackageName() + "/" + resId);
	}

	public static Uri getResouceUri(String resId) {
		return Uri.parse("res://" + LBase.getApplication().getPackageName() + "/" + resId);
	}

	/**
	 * Returns null when the file is null or does not exist.
	 */
	public static Uri getFileUri(File file) {
		return null != file && file.exists() ? Uri.parse("file://" + file.getAbsolutePath()) : null;
	}

	public static Uri getNetworkUri(String path) {
		// Returns null for null or empty paths.
		return !TextUtils.isEmpty(path) ? Uri.parse(path) : null;
	}
}
