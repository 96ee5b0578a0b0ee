/*
 * The program's log: each message goes to standard error with its level.
 */
package jp.common;

public class LogPrint {

	public static final int DEBUG = 0;

	public static void setLogPrint(String strMessage, int intLevel) {
		System.err.println("[" + intLevel + "] " + strMessage);
	}
}
