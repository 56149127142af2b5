/*
 * Holds logging settings: level, syslog facility, log file name and file flags.
 */
package com.teltario.natapi;

public class LogCfg {

   public int log_level;
   public int syslog_facility;
   public String log_filename;
   public int log_file_flags;

}
