package frontoffice.Database.Activity;

import frontoffice.Database.Debug;
import frontoffice.Util.MyFile;

import java.io.File;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

public class DataShare extends Thread {
	static String FILE_NAME = File.separator+"web"+File.separator+"frontoffice"+File.separator+"fodatashare"+".dat";
    static DataShare dataShareServer = null;
    static DataShare dataShareClient = null;
    ArrayList<Share> list = new ArrayList<Share>();
    Share shareActionTime = new Share(100, 20, "");
    boolean isServer = true;

    CharBuffer charBuf = null;
    
	private DataShare(boolean pIsServer) {
		isServer = pIsServer;
	}
	
    public static DataShare getServerx() {
        if (dataShareServer == null) {
        	dataShareServer = new DataShare(true);
        	dataShareServer.start();
        }
        return dataShareServer;
    }
	
    public static DataShare getClientx() {
        if (dataShareClient == null) {
        	dataShareClient = new DataShare(false);
        	dataShareClient.start();
        }
        return dataShareClient;
    }
    
    public void setActionTime(long time) {
    	shareActionTime.setValue(time+"\u0000");
    }
    
    public long getActionTime() {
    	return shareActionTime.getLong();
    }
	
	public void run() {
	    try {
	    	list.add(shareActionTime);
	        File f = new File(FILE_NAME);
	        MyFile.setAllRights(f);
            FileChannel channel = FileChannel.open(f.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
	        MappedByteBuffer b = channel.map(FileChannel.MapMode.READ_WRITE, 0, 4096);
	        charBuf = b.asCharBuffer();
	        if (isServer)
	        	initServer();
	        else
	        	initClient();
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}

	public void initServer() {
	    try {
	        while (true) {
	        	for (Share s : list) 
	        		charBuf.put(s.getPos(), s.getValue().toCharArray());
	            charBuf.put(0, (System.currentTimeMillis() + "\u0000").toCharArray());
	            while (charBuf.get(0) != '\u0000') // wait until transaction is read.
	            	sleep(100);
	        }
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}

	public void initClient() {
	    try {
	    	char[] data = null;
	        while (true) {
	        	for (Share s : list) {
		        	data = new char[s.getMax()];
		           	charBuf.get(s.getPos(), data);
		           	s.setValue(new String(data).trim());
		           	Debug.println("Value: "+s.getValue());
	        	}
	            charBuf.put(0, '\u0000'); // signal that transaction is read
	            Debug.println("Read ready");
	            sleep(1000);
	        }
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
	
	public static void main(String[] args) {
	}
}
