/*
 * On Windows, writes kill.bat and stop.bat into the working directory. Each holds a TASKKILL
 * command for the current process id, so the process can be stopped from outside. kill.bat adds /F
 * to force termination, and both use /T to include child processes. deleteKillBatFile removes both
 * files.
 */
package com.fenbeto.taxioncall.communication.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatFileUtils {

	private static Logger logger = LoggerFactory.getLogger(Tools.class);

	private BatFileUtils() {
	}

	public static void deleteKillBatFile() {
		File fileKill = new File("kill.bat");
		if (fileKill.exists()) {
			fileKill.delete();
		}
		File fileStop = new File("stop.bat");
		if (fileStop.exists()) {
			fileStop.delete();
		}
	}

	public static void createKillBatFile() {

		String osName = System.getProperty("os.name");
		logger.info("os.name:" + osName);
		// On any other operating system nothing is written or deleted.
		if (osName.startsWith("Windows")) {
			File file = new File("kill.bat");
			if (file.exists()) {
				file.delete();
			}
			file = new File("stop.bat");
			if (file.exists()) {
				file.delete();
			}
			Kernel32 lib = Kernel32.INSTANCE;
			// The process id comes from the native kernel32 call through JNA, which is only
			// reached on Windows.
			long pid = lib.GetCurrentProcessId();
			try {
				File fileKill = new File("kill.bat");
				// If writing kill.bat throws, stop.bat is not written; the IOException is only
				// logged.
				FileWriter fwKill = new FileWriter(fileKill);
				fwKill.write("TASKKILL /PID " + pid + " /T /F\r\n");
				fwKill.flush();
				fwKill.close();
				File fileStop = new File("stop.bat");
				FileWriter fwStop = new FileWriter(fileStop);
				fwStop.write("TASKKILL /PID " + pid + " /T\r\n");
				fwStop.flush();
				fwStop.close();
			} catch (IOException e) {
				logger.error("IOException:", e);
			}
		}
	}
}
