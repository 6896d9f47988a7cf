/*
 * Background thread that polls a file's last-modified time and calls the listener whenever the
 * time differs from the last value seen. stopIt ends the loop.
 */
package frontoffice.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.WatchService;

public class FileWatch extends Thread {

	FileWatchListener listener=null;
	boolean active=true;
	File file=null;
	WatchService watcher=null;
	/**
	 * Baseline taken at construction, so only changes made after that are reported.
	 */
	long fileDate=0l;
	
	
	
	public FileWatch(FileWatchListener listener, File file) {
		super();
		this.listener = listener;
		this.file=file;
		fileDate=file.lastModified();
	
	}



	// polls the modification date of the file every 500 ms
	@Override
	public void run() {
		try {
			while(active) {
				if(file.lastModified()!=fileDate) {
					if(listener!=null ) {
						// The listener itself is passed as the sender argument.
						listener.fileChanged(listener, file);
					}
					// Recorded after the listener returns; the next report needs a time different
					// from this one.
					fileDate=file.lastModified();
				}
				sleep(500);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopIt() {
		active=false;
		try {
			if(watcher!=null) {
				watcher.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The interrupt wakes the sleep, and the InterruptedException is caught and printed, which
		// ends run.
		this.interrupt();
	}
	
	public static void main(String args[]) {
	}
	
}
