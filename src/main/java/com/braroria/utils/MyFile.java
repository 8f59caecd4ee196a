/*
 * Wraps java.io for string paths: existence checks, copying, moving and deleting single files and
 * whole trees, whole-file reads, and copying assets out of the APK. Every public copy goes through
 * the private copy, which creates the target's parent folder and closes both streams. copyFolder
 * and deleteFolder recurse into subfolders. readFile and copyAssets throw IOException, while the
 * other methods report failure by return value or not at all.
 */
package com.braroria.utils;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under the SD card. Paths are plain strings, folders end in "/".
 */
public class MyFile {

	/**
	 * The storage root with a trailing "/", or "" when no card is mounted.
	 */
	public static String getSDPath() {
		String path = "";
		// With no card the result is empty, so a caller that prefixes it ends up with the bare
		// relative path.
		if (MyDevice.isHasSD()) {
			path = Environment.getExternalStorageDirectory().getPath() + "/";
		}
		return path;
	}

	public static boolean isExistFile(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isExistPath(String dir) {
		return dir != null && new File(dir).isDirectory();
	}

	public static boolean createDirectory(String dir) {
		// mkdirs also returns false when the folder already exists, so false does not by itself
		// mean failure.
		return new File(dir).mkdirs();
	}

	/**
	 * Copies src over dst, creating dst's folder. False when src is missing or the copy fails.
	 */
	public static boolean copyFile(String src, String dst) {
		// isFile rejects folders as well as missing paths.
		if (!new File(src).isFile()) {
			return false;
		}
		try {
			// copy closes this input stream itself.
			copy(new FileInputStream(src), dst);
			return true;
		} catch (IOException x) {
			MyLog.e("MyFile->copyFile()" + x.getMessage());
			return false;
		}
	}

	public static void moveFile(String src, String dst) {
		File to = new File(dst);
		// The old destination is removed first, because renameTo may fail when the target exists.
		to.getParentFile().mkdirs();
		to.delete();
		// When rename fails, for example across file systems, the file is copied instead, and the
		// source is deleted only after a successful copy; if both fail the source stays.
		if (!new File(src).renameTo(to) && copyFile(src, dst)) {
			new File(src).delete();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static void deleteFolder(String dir) {
		// listFiles returns null for a missing path or a plain file, and then only the final
		// delete runs.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFolder(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		// A folder can be deleted only once it is empty, which the loop above arranges for every
		// entry it could delete.
		new File(dir).delete();
	}

	/**
	 * Copies the files and subfolders of srcDir into dstDir; true when all were copied.
	 */
	public static boolean copyFolder(String srcDir, String dstDir) {
		new File(dstDir).mkdirs();
		File[] files = new File(srcDir).listFiles();
		if (files == null) {
			return false;
		}
		boolean ret = true;
		for (File file : files) {
			String to = new File(dstDir, file.getName()).getPath();
			// Because the copy comes before && ret, it still runs after an earlier failure, so one
			// bad file does not stop the rest.
			ret = (file.isDirectory() ? copyFolder(file.getPath(), to) : copyFile(file.getPath(), to)) && ret;
		}
		return ret;
	}

	public static byte[] readFile(String path) throws IOException {
		// The array is sized from the file's length at this moment; readFully throws EOFException
		// if the file turns out shorter.
		byte[] data = new byte[(int) new File(path).length()];
		DataInputStream in = new DataInputStream(new FileInputStream(path));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * Copies assets/assetName to destDir + assetName, creating destDir.
	 */
	public static boolean copyAssets(Context ctx, String assetName, String destDir) throws IOException {
		// destDir must end in "/" because the name is appended directly, e.g. "a/" + "dic.db3"
		// gives "a/dic.db3".
		copy(ctx.getAssets().open(assetName), destDir + assetName);
		return true;
	}

	/**
	 * True once the preferences file of that name has been written.
	 */
	public static boolean isExistConfig(Context ctx, String prefsName) {
		// A preferences file that exists but holds no keys counts as absent.
		return !ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getAll().isEmpty();
	}

	private static void copy(InputStream in, String dst) throws IOException {
		new File(dst).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed here, including the input the caller passed in.
			in.close();
			out.close();
		}
	}
}
