/*
 * Runs the whole program in one JVM against a local IRC server on port 16667, with ordered tests
 * sharing one session: connect, join, talk and roll dice, topic and operator, auto-log, rename and
 * settings, plugins, command windows, part and close. A second socket, opened in the join test,
 * acts as user "peer"; its reader thread stores every line it receives in peerLines, which later
 * tests search. Helpers run Swing code through edt and poll with waitFor and peerSaw, and saved
 * reads the settings file straight from disk. Each test relies on state left by the tests before
 * it.
 */
package jp.normevio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.Permission;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.regex.*;
import javax.swing.*;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import jp.common.common;

// Runs the program against the ngircd started from stubs/ngircd.conf; the tests follow one session.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NormevioTest {

	static List<String> peerLines = Collections.synchronizedList(new ArrayList<>());
	static Writer peer;

	/**
	 * The code is called directly when already on the Swing thread, because invokeAndWait throws
	 * there. A checked exception is wrapped, so invokeAndWait reports it as an
	 * InvocationTargetException.
	 */
	static <T> T edt(Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) return c.call();
		Object[] r = new Object[1];
		SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); } });
		return (T) r[0];
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// The condition is polled up to 100 times at 50 ms, about five seconds, and evaluated on
		// the Swing thread each time.
		for (int i = 0; i < 100; i++) {
			if (edt(c)) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	static String peerSaw(String regex) throws Exception {
		Pattern p = Pattern.compile(regex);
		for (int i = 0; i < 100; i++) {
			// Iterating a synchronizedList needs its lock held. Every line received so far is
			// searched, so a match from an earlier test also counts.
			synchronized (peerLines) {
				for (String l : peerLines) if (p.matcher(l).find()) return l;
			}
			Thread.sleep(50);
		}
		// fail returns its generic type, so this compiles as the return value.
		return fail("peer did not see " + regex);
	}

	static void send(String line) throws IOException { peer.write(line + "\r\n"); peer.flush(); }

	static String room() throws Exception { return edt(() -> IrcCore.getTextarea("#t").getText()); }

	static void input(DlgInput dlg, String text) throws Exception {
		// Clicking OK goes through DlgInput.actionPerformed, so the trimming, empty-text and
		// bad-number rules all apply.
		edt(() -> { dlg.InputText.setText(text); dlg.btnOk.doClick(); return null; });
	}

	static String saved(String key) throws IOException {
		Properties p = new Properties();
		// The file is read from disk, so a value only present in the bundled defaults comes back
		// null.
		try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), "normevio.properties"))) { p.load(in); }
		return p.getProperty(key);
	}

	@BeforeAll
	static void freshSettings() {
		// Deleting the settings file means the run starts from the bundled defaults.
		new File(System.getProperty("user.home"), "normevio.properties").delete();
	}

	@Test @Order(1)
	void connectWindowRestoresBadPortThenConnects() throws Exception {
		// A non-empty plain password is set so the last check can show it was not copied to this
		// server's key.
		ServLogin2 login = edt(() -> { diap.setIrcCore(new IrcCore()); IrcCore.setValues("password", "other"); return new ServLogin2(); });
		// A port of "abc" is expected to be refused, with the field put back to 16667.
		edt(() -> { login.PortText.setText("abc"); login.btnLogon.doClick(); return null; });
		assertEquals("16667", edt(() -> login.PortText.getText()));
		edt(() -> { login.NickText.setText("tester"); login.btnLogon.doClick(); return null; });
		waitFor(() -> diap.takeFrame != null && diap.takeFrame.isVisible());
		assertEquals("tester", saved("nickname.localhost"));
		assertEquals("", saved("password.localhost"), "another server's password is not taken");
		assertEquals(800, edt(() -> diap.takeFrame.getWidth()));
	}

	@Test @Order(2)
	void joinOpensTabAndOthersFillIt() throws Exception {
		join dlg = edt(() -> new join(IrcCore.getJDialogBaseFrame(), ""));
		// Empty input is ignored, so the dialog stays open.
		input(dlg, "");
		assertTrue(edt(() -> dlg.isDisplayable()), "an empty channel is ignored");
		input(dlg, "#t");
		// The server's echo of our JOIN reaches Receive, which opens the tab.
		waitFor(() -> diap.tb1.indexOfTab("#t") != -1);
		assertEquals("#t", saved("CannelName"));

		Socket s = new Socket("127.0.0.1", 16667);
		peer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		Thread t = new Thread(() -> { try { for (String l; (l = in.readLine()) != null;) peerLines.add(l); } catch (IOException e) { } });
		t.setDaemon(true);
		t.start();
		send("NICK peer");
		send("USER peer 0 * :peer");
		send("JOIN #t");
		send("PRIVMSG #t :こんにちは");
		// The message shows with the "<peer> " prefix, and peer's JOIN has added its nick to the
		// room list.
		waitFor(() -> room().contains("<peer> こんにちは") && IrcCore.getNickListmodel("#t").contains("peer"));
		send("NICK peer2");
		// The NICK line renames the entry in place, leaving no "peer".
		waitFor(() -> IrcCore.getNickListmodel("#t").contains("peer2") && !IrcCore.getNickListmodel("#t").contains("peer"));
	}

	@Test @Order(3)
	void sendMessageAndDice() throws Exception {
		// "jp.normevio" is not a class, so this reaches normevio.println through the fallback
		// lookup.
		edt(() -> { normevio.JpCommandRunning("jp.normevio.println('hello','GM：');"); return null; });
		peerSaw("PRIVMSG #t :GM：hello$");
		assertTrue(room().contains("<tester> GM：hello"));

		edt(() -> { normevio.JpCommandRunning("jp.normevio.dicePrintln('atk','','6','2','3');"); return null; });
		Matcher m = Pattern.compile(":atk 2D6\\+3 \\[(\\d),(\\d)\\] = (\\d+)$").matcher(peerSaw("2D6\\+3"));
		assertTrue(m.find());
		int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2));
		assertTrue(a >= 1 && a <= 6 && b >= 1 && b <= 6);
		// The total must equal both rolls plus the modifier 3.
		assertEquals(a + b + 3, Integer.parseInt(m.group(3)));

		edt(() -> { normevio.dicePrintln("", "", "6", "0", ""); normevio.dicePrintln("", "", "6", "x", ""); return null; });
		// A count of 0 and a non-number each print the error once, so it appears exactly twice.
		assertEquals(2, room().split("ダイスの指定が正しくありません。", -1).length - 1);

		// AppInput is private in diap, so reflection is used to reach it.
		JTextField in = edt(() -> { java.lang.reflect.Field f = diap.class.getDeclaredField("AppInput"); f.setAccessible(true); return (JTextField) f.get(null); });
		edt(() -> { in.setText("pick 'a','b' C:\\"); in.postActionEvent(); return null; });
		// Quotes, commas and a trailing backslash typed by the user must reach the peer unchanged.
		peerSaw("PRIVMSG #t :pick 'a','b' C:\\\\$");
		edt(() -> { in.setText("it's 'a','b'"); ((diap) in.getActionListeners()[0]).DiceGo.doClick(); return null; });
		peerSaw("PRIVMSG #t :it's 'a','b' 1D4 \\[\\d\\] = \\d$");
	}

	@Test @Order(4)
	void topicOperatorSecretAndRawCommand() throws Exception {
		input(edt(() -> new dlgTopic(null)), "今日のセッション");
		waitFor(() -> room().contains("tester がトピックを設定: 今日のセッション"));
		OperatorAlienation op = edt(() -> new OperatorAlienation(null, IrcCore.getNickListmodel("#t"), null));
		// Only the last selection, "peer2", is sent.
		edt(() -> { op.NickCombo.setSelectedItem("@tester"); op.NickCombo.setSelectedItem("peer2"); op.btnOk.doClick(); return null; });
		peerSaw("MODE #t \\+o peer2");
		// The raw lowercase command goes out as typed, and the server's MODE echo is printed in
		// the room.
		edt(() -> { normevio.setRunIrcCommand("mode #t +s "); return null; });
		waitFor(() -> room().contains("のモード変更: #t +s"));
		input(edt(() -> new DlgRunIrcCommand(null)), "PRIVMSG #t :raw line");
		peerSaw("PRIVMSG #t :raw line");
	}

	@Test @Order(5)
	void autoLogWritesRoomText(@TempDir Path dir) throws Exception {
		File log = dir.resolve("t.txt").toFile();
		// Auto-log is switched on with a temporary file as the current room's log file.
		edt(() -> { IrcCore.setNowFile(log); diap.setLogState(true); return null; });
		send("PRIVMSG #t :logged");
		waitFor(() -> log.exists() && Files.readString(log.toPath()).contains("<peer2> logged"));
		edt(() -> { diap.setLogState(false); return null; });
	}

	@Test @Order(6)
	void renameDirectLinkAndCharacters() throws Exception {
		// The dialog is non-modal, so input returns without waiting for it to close.
		input(edt(() -> new DlgRename(null, "tester", false)), "tester2");
		peerSaw(":tester!\\S* NICK :tester2");
		assertEquals("tester2", saved("nickname"));

		JpSetting js = edt(() -> new JpSetting(null));
		// "x" makes Integer.parseInt throw, so DlgInput keeps the window open and nothing is
		// stored. JpHost stays only in the defaults, hence null on disk.
		edt(() -> { js.PortText.setText("x"); return null; });
		input(js, "game.example");
		assertNull(saved("JpHost"), "a bad port is refused");
		// The same dialog is reused, now with a valid port.
		edt(() -> { js.PortText.setText("7000"); return null; });
		input(js, "game.example");
		edt(() -> { normevio.JpCommandRunning("jp.normevio.setJpLink();"); return null; });
		peerSaw("PRIVMSG #t :直接接続要求 game.example:7000");

		input(edt(() -> new CharacterAdd(null, diap.getNameList())), "騎士");
		assertEquals("名無し,ＧＭ,ＰＬ,騎士", saved("CaracterName"));
		CharacterMove mv = edt(() -> new CharacterMove(null, diap.getNameList()));
		// Selecting index 3 and pressing Up moves 騎士 to index 2, and Remove deletes it. The
		// selection target 3 is then past the end, so nothing is selected and the last Up does
		// nothing.
		edt(() -> { mv.NameList.setSelectedIndex(3); mv.btnUp.doClick(); mv.btnRemove.doClick(); mv.btnUp.doClick(); return null; });
		assertEquals("名無し,ＧＭ,ＰＬ", saved("CaracterName"));
		assertEquals(List.of("名無し", "ＧＭ", "ＰＬ"), edt(() -> diap.getNameList()));
	}

	@Test @Order(7)
	void pluginDropLoadsAndRuns(@TempDir Path dir) throws Exception {
		Path src = dir.resolve("jp/pl/pl.java");
		Files.createDirectories(src.getParent());
		Files.writeString(src, "package jp.pl; public class pl { public static void run() { System.setProperty(\"pl.ran\", \"yes\"); } }");
		// The plugin class is compiled with the system compiler and then packed alone into pl.jar.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.toString()));
		Path jar = dir.resolve("pl.jar");
		try (java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new java.util.zip.ZipEntry("jp/pl/pl.class"));
			out.write(Files.readAllBytes(dir.resolve("jp/pl/pl.class")));
		}
		String plugin = System.getProperty("user.dir") + "/plugin/pl.jar";
		edt(() -> {
			// The jar is copied into the working folder's plugin directory through the cp command,
			// then JarSet reloads plugins from it.
			normevio.JpCommandRunning("jp.common.cp('" + jar + "','" + plugin + "');");
			normevio.JpCommandRunning("jp.common.setString('JarSet','plugin');");
			return null;
		});
		JMenu menu = ((JMenuBar) ((JPanel) diap.takeFrame.getContentPane().getComponent(0)).getComponent(0)).getMenu(4);
		assertTrue(menu.isEnabled());
		// The menu item is named "pl", the unit "pl.run()" without its ".run()".
		assertEquals("pl", menu.getItem(0).getText());
		// Clicking the item runs pl.run(), which sets the system property checked next.
		edt(() -> { menu.getItem(0).doClick(); return null; });
		assertEquals("yes", System.getProperty("pl.ran"));
		Files.delete(Paths.get(plugin));
	}

	@Test @Order(8)
	void versionAndNaviGate() throws Exception {
		// invokeLater is used because the message dialog is modal and would block an edt call
		// until it closed.
		SwingUtilities.invokeLater(() -> normevio.JpCommandRunning("jp.common.viewVersion('jp.normevio');"));
		waitFor(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isVisible() && w instanceof JDialog d
				&& d.getContentPane().getComponent(0) instanceof JOptionPane p && "jp.normevio Build on jp tecnology ver 1.0".equals(p.getMessage())));
		edt(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof JDialog) w.dispose(); return null; });

		// "jp.common.navigate" is found directly as a class, so no fallback is needed.
		SwingUtilities.invokeLater(() -> normevio.JpCommandRunning("jp.common.navigate.show();"));
		waitFor(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isVisible() && w instanceof JDialog d && "NaviGate".equals(d.getTitle())));
		edt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isVisible() && w instanceof JDialog d && "NaviGate".equals(d.getTitle())) {
					JTextField f = (JTextField) d.getContentPane().getComponent(0);
					f.setText("jp.normevio.setRunIrcCommand('PRIVMSG #t :navi');");
					// Posting the action event acts like pressing Enter and runs the typed
					// command.
					f.postActionEvent();
				}
			return null;
		});
		peerSaw("PRIVMSG #t :navi");
	}

	@Test @Order(9)
	void partRemovesTab() throws Exception {
		edt(() -> { normevio.setPartChannel("#t"); return null; });
		peerSaw(":tester2!\\S* PART #t");
		assertEquals(-1, (int) edt(() -> diap.tb1.indexOfTab("#t")));
		// The earlier part removed the room entry, so this JOIN echo has to open the tab anew.
		IrcCore.Sender("JOIN #t");
		waitFor(() -> diap.tb1.indexOfTab("#t") != -1);
	}

	@Test @Order(10)
	void closeQuitsSavesSizeAndExits() throws Exception {
		edt(() -> { diap.takeFrame.setSize(640, 480); return null; });
		// Turning exit into an exception keeps System.exit from ending the test JVM. All other
		// permissions are allowed.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) { }
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			// The exit exception comes back through invokeAndWait, after QUIT and both saves have
			// already run.
			assertThrows(Exception.class, () -> edt(() -> { normevio.close(); return null; }));
		} finally {
			System.setSecurityManager(null);
		}
		peerSaw(":tester2!\\S* QUIT");
		// The size set before close was written to the settings file.
		assertEquals("640", saved("width"));
	}
}
