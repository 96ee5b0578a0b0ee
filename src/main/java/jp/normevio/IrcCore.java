/*
 * Holds the settings (a properties file in the user's folder over the bundled defaults), the
 * Swing parts of each room kept by room name, and the IRC connection: Sender writes one raw line
 * and a reader thread hands each line the server sends to the Swing thread.
 */
package jp.normevio;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jp.common.LogPrint;
import jp.common.common;

public class IrcCore {

	//同梱の既定値と、ユーザーフォルダの設定ファイル
	private static Properties JpString = new Properties();
	/**
	 * Values falls back to JpString for any key it lacks, but store writes only Values' own
	 * entries. A bundled default therefore reaches the file only after setValues.
	 */
	private static Properties Values;
	private static File PropFile = new File(System.getProperty("user.home"), "normevio.properties");

	//部屋ごとの部品
	static class Room {
		JTextArea textarea;
		JPanel UsrPanel;
		JPanel CannelPanel;
		DefaultListModel NickListmodel;
		JList NickList;
		boolean NickView;
		boolean SaveLog;
		File NowFile;
	}
	/**
	 * The keys are lowercased room names (see getRoom), so "#T" and "#t" share one Room. The
	 * "system" room is kept here like any other room.
	 */
	static HashMap<String, Room> Rooms = new HashMap<String, Room>();
	/**
	 * This is the current room that the room accessors without a room argument act on.
	 */
	private static String MYROOM = "system";
	private static JPopupMenu Popup;
	private static JPopupMenu TabPopup;
	private static File DirPath;

	//接続
	private static Socket IrcSocket;
	private static Writer IrcWriter;
	static String MyNick;

	static {
		// The bundled defaults load first and the user's file second, so values saved by the user
		// take precedence.
		try (InputStream in = IrcCore.class.getResourceAsStream("normevio.properties")) {
			JpString.load(in);
		} catch (IOException e) {
			LogPrint.setLogPrint("既定値の読み込みエラー " + e, LogPrint.DEBUG);
		}
		Values = new Properties(JpString);
		// On a first run there is no file, and every value comes from the bundled defaults.
		if (PropFile.exists()) {
			try (InputStream in = new FileInputStream(PropFile)) {
				Values.load(in);
			} catch (IOException e) {
				LogPrint.setLogPrint("設定ファイルの読み込みエラー " + e, LogPrint.DEBUG);
			}
		}
	}

	public boolean isDaemon() {
		return false;
	}

	public Vector getVecJpList() {
		return common.vecJpList;
	}

	//プラグインの表示名: ユニット "N.run()" の N
	public String getHashName(String strUnitName) {
		// For the unit "pl.run()" this returns "pl".
		return strUnitName.substring(0, strUnitName.indexOf('.'));
	}

	public static String getValues(String strKey) {
		return Values.getProperty(strKey);
	}

	public static void setValues(String strKey, String strValue) {
		Values.setProperty(strKey, strValue);
	}

	public static String getString(String strKey) {
		// This reads only the bundled values, so setValues never changes what it returns.
		return JpString.getProperty(strKey);
	}

	public static void setProperties() {
		setPropertiesSave();
	}

	public static void setPropertiesSave() {
		// Each call rewrites the whole file from Values.
		try (OutputStream out = new FileOutputStream(PropFile)) {
			Values.store(out, "normevio");
		} catch (IOException e) {
			LogPrint.setLogPrint("設定ファイルの保存エラー " + e, LogPrint.DEBUG);
		}
	}

	public static String getMyJpPath() {
		return "normevio";
	}

	public static Image getTakeLogoImage() {
		return Toolkit.getDefaultToolkit().getImage(IrcCore.class.getResource("normevio.png"));
	}

	public static Frame getJDialogBaseFrame() {
		return diap.takeFrame;
	}

	private static Room getRoom(String strRoom) {
		// An unknown room gets an empty Room, so setters work at once and getters return null
		// until their part is set.
		return Rooms.computeIfAbsent(strRoom.toLowerCase(), k -> new Room());
	}

	public static String getMYROOM() { return MYROOM; }
	public static void setMYROOM(String strRoom) { MYROOM = strRoom; }
	/**
	 * Because these read MYROOM at call time, setMYROOM has to come before building a new room's
	 * parts.
	 */
	public static JTextArea getTextarea() { return getRoom(MYROOM).textarea; }
	public static JTextArea getTextarea(String strRoom) { return getRoom(strRoom).textarea; }
	public static void setTextarea(JTextArea textarea) { getRoom(MYROOM).textarea = textarea; }
	public static JPanel getUsrPanel() { return getRoom(MYROOM).UsrPanel; }
	public static void setUsrPanel(JPanel panel) { getRoom(MYROOM).UsrPanel = panel; }
	public static void setCannelPanel(JPanel panel) { getRoom(MYROOM).CannelPanel = panel; }
	public static DefaultListModel getNickListmodel() { return getRoom(MYROOM).NickListmodel; }
	public static DefaultListModel getNickListmodel(String strRoom) { return getRoom(strRoom).NickListmodel; }
	public static void setNickListmodel(DefaultListModel model) { getRoom(MYROOM).NickListmodel = model; }
	public static JList getNickList() { return getRoom(MYROOM).NickList; }
	public static void setNickList(JList list) { getRoom(MYROOM).NickList = list; }
	public static boolean getNickView() { return getRoom(MYROOM).NickView; }
	public static void setNickView(boolean blnView) { getRoom(MYROOM).NickView = blnView; }
	public static boolean getSaveLog() { return getRoom(MYROOM).SaveLog; }
	public static void setSaveLog(boolean blnSave) { getRoom(MYROOM).SaveLog = blnSave; }
	public static File getNowFile() { return getRoom(MYROOM).NowFile; }
	public static void setNowFile(File file) { getRoom(MYROOM).NowFile = file; }
	public static File getDirPath() { return DirPath; }
	public static void setDirPath(File dir) { DirPath = dir; }
	public static JPopupMenu getPopup() { return Popup; }
	public static void setPopup(JPopupMenu popup) { Popup = popup; }
	public static JPopupMenu getTabPopup() { return TabPopup; }
	public static void setTabPopup(JPopupMenu popup) { TabPopup = popup; }

	//サーバーへ接続し、PASS(設定時)・NICK・USERを送って受信スレッドを始める
	public static void NetConnection(String strServer) throws IOException {
		// The port is parsed before the socket opens, so a non-numeric port throws
		// NumberFormatException and no connection is attempted.
		int intPort = Integer.parseInt(getValues("port"));
		MyNick = getValues("nickname");
		IrcSocket = new Socket(strServer, intPort);
		IrcWriter = new OutputStreamWriter(IrcSocket.getOutputStream(), StandardCharsets.UTF_8);
		String strPass = getValues("password");
		// PASS is sent only when a password is set, and it goes before NICK and USER as IRC
		// registration requires.
		if (strPass != null && strPass.length() > 0) {
			Sender("PASS " + strPass);
		}
		Sender("NICK " + MyNick);
		Sender("USER " + MyNick + " 0 * :" + MyNick);
		// The reader is created before the thread starts, so the thread reads from the start of
		// the stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(IrcSocket.getInputStream(), StandardCharsets.UTF_8));
		Thread thread = new Thread(() -> {
			try {
				String strLine;
				while ((strLine = reader.readLine()) != null) {
					// Keep-alives are answered on the reader thread without a Swing round trip:
					// "PING :abc" becomes "PONG :abc".
					if (strLine.startsWith("PING")) {
						Sender("PONG" + strLine.substring(4));
					} else {
						// The line is copied into a variable that is not reassigned, so the lambda
						// can capture it.
						String strReceive = strLine;
						// All parsing and list-model changes happen on the Swing thread, in the
						// order the lines arrived.
						SwingUtilities.invokeLater(() -> Receive(strReceive));
					}
				}
			} catch (IOException e) {
				LogPrint.setLogPrint("受信終了 " + e, LogPrint.DEBUG);
			}
		});
		// As a daemon, the reader thread does not keep the JVM running after the windows close.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Both the reader thread (PONG) and the Swing thread write through here. The lock keeps each
	 * line whole.
	 */
	public static synchronized void Sender(String strCommand) {
		// Lines sent before NetConnection are dropped without notice.
		if (IrcWriter == null) {
			return;
		}
		try {
			IrcWriter.write(strCommand + "\r\n");
			IrcWriter.flush();
		} catch (IOException e) {
			LogPrint.setLogPrint("送信エラー " + e, LogPrint.DEBUG);
		}
	}

	//タブの無い宛先は system に出す
	private static String getPrintRoom(String strRoom) {
		// This uses get rather than getRoom, so printing to an unknown room never creates one.
		Room room = Rooms.get(strRoom.toLowerCase());
		return room != null && room.textarea != null ? strRoom : "system";
	}

	//受信した一行を処理する(Swingスレッド)
	static void Receive(String strLine) {
		String strPrefix = "";
		// For ":peer!u@h PRIVMSG #t :hi", strPrefix becomes "peer!u@h" and strLine becomes
		// "PRIVMSG #t :hi".
		if (strLine.startsWith(":")) {
			strPrefix = strLine.substring(1, strLine.indexOf(' '));
			strLine = strLine.substring(strLine.indexOf(' ') + 1);
		}
		// With "peer!u@h" the nick is "peer". A server prefix without '!' is used whole.
		String strNick = strPrefix.indexOf('!') != -1 ? strPrefix.substring(0, strPrefix.indexOf('!')) : strPrefix;
		String strText = strLine.indexOf(" :") != -1 ? strLine.substring(strLine.indexOf(" :") + 2) : "";
		// Only the words before " :" are split, on runs of spaces. "PRIVMSG #t :hi" gives args
		// ["PRIVMSG", "#t"] and strText "hi".
		String[] args = (strLine.indexOf(" :") != -1 ? strLine.substring(0, strLine.indexOf(" :")) : strLine).split(" +");
		// With no middle parameter, the trailing text becomes the target. For ":peer!u@h JOIN :#t"
		// the target is "#t", and for "NICK :peer2" it is "peer2".
		String strTarget = args.length > 1 ? args[1] : strText;
		String strCommand = args[0];

		if ("001".equals(strCommand)) {
			// In the 001 welcome, args[1] is the nick the server registered, which may differ from
			// the one requested.
			MyNick = args[1];
		}
		// Our own JOIN switches the current room and opens its tab. Another user's JOIN only adds
		// that user's nick.
		if ("JOIN".equals(strCommand) && strNick.equalsIgnoreCase(MyNick)) {
			setMYROOM(strTarget);
			diap.setTableTab(strTarget, "");
		} else if ("JOIN".equals(strCommand)) {
			addNick(strTarget, strNick);
		} else if ("PART".equals(strCommand) || "QUIT".equals(strCommand)) {
			for (Room room : Rooms.values()) {
				// QUIT clears the nick from every room, while PART clears it only from the room it
				// names.
				if (room.NickListmodel != null && ("QUIT".equals(strCommand) || room == Rooms.get(strTarget.toLowerCase()))) {
					room.NickListmodel.removeElement(strNick);
					// Operators are listed with a leading "@", so both forms are removed.
					room.NickListmodel.removeElement("@" + strNick);
				}
			}
		} else if ("NICK".equals(strCommand)) {
			if (strNick.equalsIgnoreCase(MyNick)) {
				MyNick = strTarget;
			}
			for (Room room : Rooms.values()) {
				if (room.NickListmodel != null) {
					for (int i = 0; i < room.NickListmodel.size(); i++) {
						String strOld = (String) room.NickListmodel.get(i);
						if (strOld.equals(strNick) || strOld.equals("@" + strNick)) {
							// Cutting the old nick off the end keeps any "@": "@peer" with
							// strTarget "peer2" becomes "@peer2".
							room.NickListmodel.set(i, strOld.substring(0, strOld.length() - strNick.length()) + strTarget);
						}
					}
				}
			}
		} else if ("353".equals(strCommand)) {
			// In a 353 name reply the room is the last middle parameter (":srv 353 me = #t :@me
			// peer" gives "#t"). Each name keeps its "@".
			for (String strName : strText.split(" ")) {
				addNick(args[args.length - 1], strName);
			}
		} else if ("PRIVMSG".equals(strCommand)) {
			diap.OutPrintln((diap.getViewNickState() ? "<" + strNick + "> " : "") + strText, getPrintRoom(strTarget));
		} else if ("332".equals(strCommand)) {
			// In a 332 reply args[1] is our own nick, so the room is args[2].
			diap.OutPrintln("トピック: " + strText, getPrintRoom(args[2]));
		} else if ("TOPIC".equals(strCommand)) {
			diap.OutPrintln(strNick + " がトピックを設定: " + strText, getPrintRoom(strTarget));
		} else if ("MODE".equals(strCommand)) {
			// substring(5) drops the leading "MODE ", leaving the target and the mode change.
			diap.OutPrintln(strNick + " のモード変更: " + strLine.substring(5), getPrintRoom(strTarget));
		} else if (diap.tb1 != null) {
			diap.OutPrintln(strLine, "system");
		}
	}

	private static void addNick(String strRoom, String strNick) {
		DefaultListModel model = getNickListmodel(strRoom);
		// When the room has no list model yet the nick is dropped. A name already listed is not
		// added twice.
		if (model != null && !model.contains(strNick)) {
			model.addElement(strNick);
		}
	}
}
