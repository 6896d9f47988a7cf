/*
 * Holds a single static helper that grants read and write rights to all users on one file,
 * creating the file and any missing parent folders when needed.
 */
package frontoffice.Util;

import java.io.File;

/**
 * File helpers.
 */
public class MyFile {

	/**
	 * Makes file readable and writable for every user, so that programs running under other
	 * accounts can share it. A missing file is created first (with its folder), as rights can only
	 * be set on an existing file. Returns false when that did not succeed.
	 */
	public static boolean setAllRights(File file) {
		boolean ret=false;
		try {
			if (!file.exists()) {
				File parent=file.getAbsoluteFile().getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				file.createNewFile();
			}
			// ownerOnly=false extends the right beyond the owner. The result is true only when
			// both calls succeed.
			ret=file.setReadable(true, false);
			ret=file.setWritable(true, false) && ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
