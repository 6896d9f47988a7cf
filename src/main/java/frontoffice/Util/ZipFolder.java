/*
 * Writes a list of files as flat entries into one zip archive. It keeps one lazily created shared
 * instance behind a synchronized accessor.
 */
package frontoffice.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive. getDefault hands out one shared instance.
 */
public class ZipFolder {

	static ZipFolder zipFolder=null;


	public static synchronized ZipFolder getDefault() {
		if (zipFolder == null) {
			zipFolder=new ZipFolder();
		}
		return zipFolder;
	}

	/**
	 * Writes the files to des, each under its own name without folder; an existing des is
	 * replaced. Files that do not exist are left out. Errors are printed and give false.
	 */
	public boolean zip(ArrayList<File> fileList,File des) {
		boolean ret=false;
		// try-with-resources closes the archive even after an error. An empty list gives an
		// archive with no entries.
		try (ZipOutputStream out=new ZipOutputStream(new FileOutputStream(des))) {
			byte[] buffer=new byte[8192];
			for (File file:fileList) {
				if (file == null || !file.isFile()) {
					continue;
				}
				// Only the file name is used, so two files with the same name from different
				// folders make putNextEntry throw, and the whole call then returns false.
				ZipEntry entry=new ZipEntry(file.getName());
				entry.setTime(file.lastModified());
				out.putNextEntry(entry);
				try (InputStream in=new FileInputStream(file)) {
					int len=0;
					while ((len=in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				}
				out.closeEntry();
			}
			ret=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
