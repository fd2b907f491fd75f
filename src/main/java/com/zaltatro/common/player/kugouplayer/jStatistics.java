/*
 * Treats the incoming bytes as process-id text, reads that process's command line from /proc, and
 * writes it with the OS release to the debug log only.
 */
package com.zaltatro.common.player.kugouplayer;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class jStatistics {

  public static void sendStatistics(byte[] msg) {
    String pid = new String(msg);
    String av = Build.VERSION.RELEASE;
    String processName = getProcessName(pid);
    Log.d("jStatistics", "jStatistics:av=" + av + ";msg=" + processName);
  }

  /**
   * Returns the first line of /proc/<pid>/cmdline, or null if the file can't be opened or read.
   * trim also strips the trailing NUL that ends cmdline, because String.trim removes every
   * character at or below a space.
   */
  public static String getProcessName(String pid) {
    String processName = null;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
      processName = reader.readLine();
      if (!TextUtils.isEmpty(processName)) {
        processName = processName.trim();
      }
      return processName;
    } catch (Exception e) {
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
      }
    }
    return processName;
  }

}
