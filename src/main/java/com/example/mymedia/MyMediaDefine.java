/*
 * Dialog identifiers: warning is 1, and the waiting dialogs take 16 to 19, built from 1<<4 plus an
 * offset.
 */
package com.example.mymedia;

public class MyMediaDefine 
{
	//ID
	public static int DIALOGID_UNKNOWN = 0;
	public static int DIALOGID_WARNING = 1;
	public static int DIALOGID_WAITING_NEWPLAYING = 1<<4;
	public static int DIALOGID_WAITING_SEEKING = (1<<4) + 1;
	public static int DIALOGID_WAITING_NFCPLAYING = (1<<4) + 1 + 1;
	public static int DIALOGID_WAITING_RELAY = (1<<4) + 1 + 1 + 1;
}
