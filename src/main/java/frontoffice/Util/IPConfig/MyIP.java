/*
 * Runs "ipconfig /all" and receives its output line by line through the process listener
 * callbacks. Each indented "name : value" line becomes a MyIPData tagged with a block number,
 * which advances after blank lines. Once the process has exited and output has gone quiet, a latch
 * is released. initBlocks then splits the lines into the host section and the adapter sections. It
 * chooses as local IP the IPv4 address of an adapter whose DNS suffix equals the host's, and
 * getList waits briefly on the latch so callers see the collected lines.
 */
package frontoffice.Util.IPConfig;

import frontoffice.Database.Debug;
import frontoffice.Util.MyProcess;
import frontoffice.Util.MyProcessListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MyIP implements MyProcessListener {

	String ip = null;
	String hostName = null;

	ArrayList<MyIPData> list = new ArrayList<MyIPData>();
	MyIPConfigBlock myIPConfigBlock = null;
	HashMap<Integer, MyAdapterBlock> adapterMap = new HashMap<Integer, MyAdapterBlock>();

	MyIPData myIPData = null;
	CountDownLatch latch = null;

	public MyIP() {
		init();
	}

	public void init() {
		try {
			String[] command = { "ipconfig", "/all" };
			MyProcess builder = new MyProcess(this, command);
			latch = new CountDownLatch(1);
			builder.start();
			lastTime = System.currentTimeMillis();
			// Waits at most five seconds; initBlocks runs afterwards even if the latch is still
			// open, using whatever lines have arrived.
			latch.await(5000, TimeUnit.MILLISECONDS);
			initBlocks();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initTest() {
		try {
			File file = new File("c:\\work\\IP_Config\\a.txt");
			BufferedReader f = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = f.readLine()) != null) {
				myLine(line);
			}
			f.close();
			// A latch that is already released lets getList return at once, since reading the file
			// needs no wait for a process.
			latch = new CountDownLatch(1);
			latch.countDown();
			initBlocks();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initBlocks() {
		// Works on a snapshot of the lines collected so far, because the process callback may
		// still be appending to the shared list.
		ArrayList<MyIPData> list = new ArrayList<MyIPData>(getList());
		int ipConfigBlock = -1;
		ArrayList<Integer> blockList = new ArrayList<Integer>();

		for (MyIPData l : list) {
			// The first host-name line marks the host section, and every block holding an IPv4
			// line counts as an adapter section.
			if (l.isHostName() && hostName == null) {
				hostName = l.getValue();
				ipConfigBlock = l.getBlock();
			}
			else if (l.isIP4Address()) {
				if (!blockList.contains(l.getBlock())) {
					blockList.add(l.getBlock());
				}
			}
		}

		if (ipConfigBlock >= 0 || blockList.size() > 0) {
			myIPConfigBlock = new MyIPConfigBlock();
			MyAdapterBlock myAdapterBlock = null;
			for (MyIPData l : list) {
				if (l.getBlock() == ipConfigBlock) {
					myIPConfigBlock.add(l);
				}
				else if (blockList.contains(l.getBlock())) {
					Integer k = l.getBlock();
					myAdapterBlock = adapterMap.get(k);
					if (myAdapterBlock == null) {
						myAdapterBlock = new MyAdapterBlock();
						adapterMap.put(k, myAdapterBlock);
					}
					myAdapterBlock.add(l);
				}
			}

			// pick the adapter whose DNS suffix matches the host's primary suffix
			for (Integer k : adapterMap.keySet()) {
				myAdapterBlock = adapterMap.get(k);
				// Empty suffixes never match, and ip stays null if no adapter matches. HashMap
				// iteration order decides which of several matching adapters wins.
				if (myAdapterBlock.getDNSSuffix() != null
						&& myAdapterBlock.getDNSSuffix().length() > 0 && myAdapterBlock.getDNSSuffix().equals(myIPConfigBlock.getDNSSuffix())) {
					ip = myAdapterBlock.getIP();
					break;
				}
			}
		}
	}

	int block = 0;
	long lastTime = 0;
	String lineBefore = null;

	@Override
	public void myLine(String line) {
		if (line != null) {
			// Data lines start with whitespace and have a colon after position 0. A non-indented
			// line such as "Ethernet adapter X:" that follows a blank line increments block. An
			// empty line short-circuits on the colon test, so substring is never called on it.
			if (line.indexOf(":") > 0 && line.substring(0, 1).trim().length() == 0) {
				line = line.trim();
				MyIPData m = new MyIPData(block, line);
				if (m.isValid()) {
					list.add(m);
				}
			}
			else if (lineBefore != null && lineBefore.trim().length() == 0) {
				block++;
			}
			lineBefore = line;
		}
		// Every callback refreshes lastTime, and myExitValue relies on it to tell when output has
		// stopped.
		lastTime = System.currentTimeMillis();
	}

	@Override
	public void myExitValue(int exitValue) {
		Debug.p("E:" + exitValue);
		// Loops until half a second passes with no new line, so trailing output delivered after
		// exit is still collected before the latch opens.
		while (lastTime + 500 > System.currentTimeMillis()) {
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		latch.countDown();
	}

	public String getIP() {
		return ip;
	}

	public ArrayList<MyIPData> getList() {
		int count = 0;
		// Polls at most 30 times at 100 ms each, about three seconds, then returns the list
		// whether or not the latch was released.
		while (latch.getCount() > 0 && count++ < 30) {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getHostName() {
		return hostName;
	}

	public boolean checkIsLocalIP(String p) {
		boolean ret = false;
		for (MyIPData l : getList()) {
			// Compares against IPv4 lines from every section, not only the adapter chosen in
			// initBlocks.
			if (l.isIP4Address() && l.getValue().equalsIgnoreCase(p)) {
				ret = true;
			}
		}
		return ret;
	}

	public static void main(String[] args) {
		Debug.init();
		try {
			MyIP m = new MyIP();
			for (MyIPData l : m.getList()) {
				if (l.isIP4Address()) {
					Debug.p(" " + l.getName() + "   : " + l.getValue() + " IsIp:"
							+ l.isIP4Address() + " IsDns:" + l.isDNSSuffix() + " "
							+ l.isDNSSuffixSearch());
				}
			}
			Debug.p("IP:" + m.getIP());
			Debug.p("IP:" + m.checkIsLocalIP("192.168.20.52"));

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
