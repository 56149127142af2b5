/*
 * Converts playback states between integer codes 0 to 6 and their text names, as two parallel
 * tables walked by if-else chains. The fields are public static and not final, so reassigning one
 * changes what both conversions produce.
 */
package com.example.mymedia.playbackcontrol;

public class PlaybackCtrlDefine
{
  // Status -----------------------------------------------
  public static int STATUS_UNKNOWN        = 0;
  public static int STATUS_PALYING        = 1;
  public static int STATUS_PAUSE          = 2;
  public static int STATUS_STOP           = 3;
  public static int STATUS_NOMEDIA        = 4;
  public static int STATUS_TRANSITIONING  = 5;
  public static int STATUS_PREPARING      = 6;
  public static String STATUSSTR_UNKNOWN         = "UNKNOWN";
  public static String STATUSSTR_PALYING         = "PLAYING";
  public static String STATUSSTR_PAUSE           = "PAUSED_PLAYBACK";
  public static String STATUSSTR_STOP            = "STOPPED";
  public static String STATUSSTR_NOMEDIA         = "NO_MEDIA_PRESENT";
  public static String STATUSSTR_TRANSITIONING   = "TRANSITIONING";
  public static String STATUSSTR_PREPARING       = "PREPARING";
  // Function =======================================================
  public static int ChangeStatusToInteger(String strStatus)
  {
    // compareTo equal to 0 means an exact, case-sensitive match, so "playing" in lower case gives
    // STATUS_UNKNOWN; a null argument throws NullPointerException.
    int iStatus = STATUS_UNKNOWN;
    if (strStatus.compareTo(STATUSSTR_PALYING)        == 0) iStatus = STATUS_PALYING;
    else if (strStatus.compareTo(STATUSSTR_PAUSE)         == 0) iStatus = STATUS_PAUSE;
    else if (strStatus.compareTo(STATUSSTR_STOP)          == 0) iStatus = STATUS_STOP;
    else if (strStatus.compareTo(STATUSSTR_NOMEDIA)       == 0) iStatus = STATUS_NOMEDIA;
    else if (strStatus.compareTo(STATUSSTR_TRANSITIONING) == 0) iStatus = STATUS_TRANSITIONING;
    else if (strStatus.compareTo(STATUSSTR_PREPARING)     == 0) iStatus = STATUS_PREPARING;
    return iStatus;
  }
  public static String ChangeStatusToString(int iStatus)
  {
    // Any code outside the table, such as 7 or -1, becomes "UNKNOWN"; codes 0 to 6 survive a round
    // trip through both methods.
    String strStatus = STATUSSTR_UNKNOWN;
    if (iStatus == STATUS_PALYING)             strStatus = STATUSSTR_PALYING;
    else if (iStatus == STATUS_PAUSE)         strStatus = STATUSSTR_PAUSE;
    else if (iStatus == STATUS_STOP)          strStatus = STATUSSTR_STOP;
    else if (iStatus == STATUS_NOMEDIA)       strStatus = STATUSSTR_NOMEDIA;
    else if (iStatus == STATUS_TRANSITIONING) strStatus = STATUSSTR_TRANSITIONING;
    else if (iStatus == STATUS_PREPARING)     strStatus = STATUSSTR_PREPARING;
    return strStatus;
  }
}
