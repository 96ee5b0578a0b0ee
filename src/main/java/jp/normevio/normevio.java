/*
 * The program's start and its command runner: JpCommandRunning takes commands of the form
 * jp.<path>.<method>('a','b'); and calls that static method of class jp.<path> (or
 * jp.<path>.<last segment>) with the String arguments; inside an argument \' and \\ stand for
 * ' and \ (quote makes them). The commands the windows send live here.
 */
package jp.normevio;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jp.common.LogPrint;
import jp.common.common;

public class normevio {

	private static Random DiceRandom = new Random();

	public static void main(String[] args) {
		// The first windows are built on the Swing thread.
		SwingUtilities.invokeLater(() -> {
			diap.setIrcCore(new IrcCore());
			new ServLogin2().setVisible(true);
		});
	}

	public static void JpCommandRunning(String strCommand) {
		try {
			// For "jp.normevio.println('hi','GM');", strPath is "jp.normevio.println", so strClass
			// is "jp.normevio" and strMethod is "println".
			int intStart = strCommand.indexOf('(');
			String strPath = strCommand.substring(0, intStart);
			String strClass = strPath.substring(0, strPath.lastIndexOf('.'));
			String strMethod = strPath.substring(strPath.lastIndexOf('.') + 1);
			// Taking the last ')' keeps any ')' inside the arguments. Text outside the quotes,
			// such as the commas and the ";", is ignored.
			String strArgs = strCommand.substring(intStart + 1, strCommand.lastIndexOf(')')).trim();
			List<String> listArgs = new ArrayList<>();
			Matcher argMatcher = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(strArgs);
			while (argMatcher.find()) {
				// The pattern accepts \' inside a quoted argument. The replacement then turns \'
				// back into ' and \\ back into \.
				listArgs.add(argMatcher.group(1).replaceAll("\\\\(['\\\\])", "$1"));
			}
			String[] args = listArgs.toArray(new String[0]);
			Class<?> jpClass;
			try {
				// Looking up through JarLoader makes plugin classes reachable, and built-in
				// classes resolve through its parent.
				jpClass = Class.forName(strClass, true, common.JarLoader);
			} catch (ClassNotFoundException e) {
				// When "jp.normevio" is not a class, the last segment is appended, giving
				// "jp.normevio.normevio".
				jpClass = Class.forName(strClass + strClass.substring(strClass.lastIndexOf('.')), true, common.JarLoader);
			}
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			// The method must be public, take exactly as many String parameters as there were
			// arguments, and (given the null receiver below) be static.
			Method method = jpClass.getMethod(strMethod, types);
			method.invoke(null, (Object[]) args);
		} catch (Exception e) {
			// Any failure while parsing, loading or running the method is only logged. That
			// includes an exception thrown by the method itself.
			LogPrint.setLogPrint("コマンド実行エラー [" + strCommand + "] " + e, LogPrint.DEBUG);
		}
	}

	//引数の ' と \ の前に \ を付け、'...' の中にそのまま入れられるようにする
	public static String quote(String strText) {
		// Backslashes are escaped before quotes, so the backslash added for a quote is not doubled
		// again: it's gives it\'s and C:\ gives C:\\.
		return strText.replace("\\", "\\\\").replace("'", "\\'");
	}

	public static void setString(String strKey, String strValue) {
		if ("NetConnection".equals(strKey)) {
			try {
				IrcCore.NetConnection(strValue);
				IrcCore.setPropertiesSave();
				diap.main("normevio - " + strValue);
				// Plugins are loaded from the "plugin" folder only after a successful connection.
				JpCommandRunning("jp.common.setString('JarSet','plugin');");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, strValue + " に接続できませんでした。" + e);
				// On failure the login window opens again so the user can retry.
				new ServLogin2().setVisible(true);
			}
		}
	}

	//部屋へ送り、設定に従って自分の画面にも出す
	public static void println(String strText, String strName) {
		String strRoom = IrcCore.getMYROOM();
		// The room always receives the character name in front of the text. Locally it is shown
		// only when the character view is on.
		IrcCore.Sender("PRIVMSG " + strRoom + " :" + strName + strText);
		String strPrint = (diap.getViewNickState() ? "<" + IrcCore.MyNick + "> " : "")
				+ (diap.getViewCharacterState() ? strName : "") + strText;
		diap.OutPrintln(strPrint, strRoom);
	}

	public static void dicePrintln(String strText, String strName, String strDice, String strCount, String strAdd) {
		int intDice, intCount, intAdd;
		try {
			intDice = Integer.parseInt(strDice.trim());
			intCount = Integer.parseInt(strCount.trim());
			// A blank modifier counts as 0. Any text that does not parse prints the error and
			// stops.
			intAdd = strAdd.trim().length() == 0 ? 0 : Integer.parseInt(strAdd.trim());
		} catch (NumberFormatException e) {
			diap.OutPrintln("ダイスの指定が正しくありません。");
			return;
		}
		if (intDice < 1 || intCount < 1) {
			diap.OutPrintln("ダイスの指定が正しくありません。");
			return;
		}
		int intTotal = intAdd;
		String strRolls = "";
		for (int i = 0; i < intCount; i++) {
			// nextInt(intDice) + 1 gives 1 to intDice.
			int intRoll = DiceRandom.nextInt(intDice) + 1;
			intTotal += intRoll;
			strRolls = strRolls + (i == 0 ? "" : ",") + intRoll;
		}
		// With 2 dice of 6 sides, modifier 3 and rolls 4 and 5, this gives "2D6+3 [4,5] = 12". A
		// modifier of -2 shows as "2D6-2", and 0 is left out.
		String strDiceText = intCount + "D" + intDice + (intAdd != 0 ? (intAdd > 0 ? "+" : "") + intAdd : "")
				+ " [" + strRolls + "] = " + intTotal;
		println(strText.length() > 0 ? strText + " " + strDiceText : strDiceText, strName);
	}

	public static void setJpLink() {
		println("直接接続要求 " + IrcCore.getValues("JpHost") + ":" + IrcCore.getValues("JpPort"), "");
	}

	public static void setRunIrcCommand(String strCommand) {
		IrcCore.Sender(strCommand);
	}

	public static void setPartChannel(String strRoom) {
		IrcCore.Sender("PART " + strRoom);
		diap.setTableRemove(strRoom);
		// Dropping the Room means a later JOIN starts with fresh parts from getRoom.
		IrcCore.Rooms.remove(strRoom.toLowerCase());
	}

	public static void setLogPrint(Object obj, String strMessage) {
		LogPrint.setLogPrint(obj.getClass().getName() + " " + strMessage, LogPrint.DEBUG);
	}

	public static void close() {
		IrcCore.Sender("QUIT");
		// The window size is taken before saving, so it goes into the settings file.
		diap.setFrameSize();
		IrcCore.setPropertiesSave();
		System.exit(0);
	}
}
