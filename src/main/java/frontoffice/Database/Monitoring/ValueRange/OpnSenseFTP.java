/*
 * Runs a script on a remote host over SSH with JSch. It logs in as root on port 10022, checks the
 * host key against the user's known_hosts file, runs the script with sudo and reads its output
 * until the command finishes. MonitorValueRange calls callRestart() when it writes a value-range
 * error for one specific monitoring; main() passes the first argument as host.
 */
package frontoffice.Database.Monitoring.ValueRange;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import frontoffice.Database.Debug;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

/**
 * Wenn dieses Programm gestartet wird wird der Netzwerkneustart am OpnSense ausgeführt.
 *
 */
public class OpnSenseFTP {
	
	/**
	 * host comes from the SysPara OPNSENSE_HOST (main: the first argument); when it is not set, the
	 * firewall's own address is used.
	 */
	public static void callRestart(String host) {
			JSch jsch = new JSch();
			try {
				System.out.println("Call OpnSense restart");
				Session session = jsch.getSession("root", host != null && host.length() > 0 ? host : "192.168.0.21", 10022);
				String knownHosts = System.getProperty("user.home") + "/.ssh/known_hosts";
				jsch.setKnownHosts(knownHosts);
				// A host not yet in known_hosts is taken on first use and its key kept there; a known
				// host must show the kept key.
				boolean known = jsch.getHostKeyRepository().getHostKey("[" + session.getHost() + "]:10022", null).length > 0;
				session.setConfig("StrictHostKeyChecking", known ? "yes" : "no");
				session.setPassword("<PASSWORD>");
				session.connect();
				// The key presented during connect is appended to known_hosts, creating the folder
				// if needed, so later calls run with strict checking.
				if (!known) {
					HostKey key = session.getHostKey();
					new File(knownHosts).getParentFile().mkdirs();
					try (FileWriter writer = new FileWriter(knownHosts, true)) {
						writer.write(key.getHost() + " " + key.getType() + " " + key.getKey() + "\n");
					}
				}
				
			    String result = "";

			  Channel channel = session.openChannel("exec");
			  ((ChannelExec) channel).setCommand("sudo /Skript/check.sh");
			  // The command gets no input, and its error output goes straight to this process's
			  // stderr.
			  channel.setInputStream(null);
			  ((ChannelExec) channel).setErrStream(System.err);
			   
			  InputStream in = channel.getInputStream();
		      channel.connect();
			  byte[] tmp = new byte[1024];
			  // read the command output until the channel is closed
			  while (true) {
			    while (in.available() > 0) {
			    	int i = in.read(tmp, 0, 1024);
			      if (i < 0) {
			    	  break;
			      }
			      result += new String(tmp, 0, i);
			    }
			    if (channel.isClosed()) {
			      if (in.available() > 0) {
			        continue;
			      }
			      break;
			    }
			  }

				channel.disconnect();
				session.disconnect();
				
			} catch (Exception e) {
				// Connection and command failures are only printed, and the caller is never told.
				e.printStackTrace();
			}
		}

	public static void main(String[] args) {
		Debug.init();
		try {
			callRestart(args.length > 0 ? args[0] : null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
