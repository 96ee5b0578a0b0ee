/*
 * Builds and runs the main Swing window of an IRC chat client with tabletop role-playing helpers:
 * a menu bar, a strip for choosing a speaker name, rolling dice and typing input, and a tabbed
 * pane with one text panel per channel. Almost all state is static and shared with IrcCore, which
 * holds the current room, the text areas, the nick list models and the stored settings. setIrcCore
 * must run before main, and main runs init before anything reads the static checkbox getters.
 * actionPerformed dispatches on the event source and sends chat, dice, plugin and version requests
 * to normevio.JpCommandRunning as command strings. OutPrintln writes output to a room and, when
 * logging is on, rewrites the current log file.
 */
package jp.normevio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.common.LogPrint;

public class diap extends JFrame implements ActionListener, WindowListener, MouseListener, DropTargetListener {

	/**
	 * Shared tab strip in which each tab title is a room name. The change listener copies the
	 * selected title into IrcCore's current room. It is static so that setTableTab and
	 * setTableRemove can reach it without an instance.
	 */
	public static JTabbedPane tb1;

	private static JTextField AppInput;
	private static JTextField AddDice;

	private static String OutData = null;

	/**
	 * Set only through setIrcCore. init calls setPlugin, which dereferences this field, and main
	 * calls Irc.isDaemon(), so setIrcCore has to be called before main.
	 */
	private static IrcCore Irc = null;

	JButton enter;

	private static JPanel JBasePanel;
	private static JPanel NorthPanel = null;

	JTextField comment1;
	JTextField comment2;

	private static JLabel lbl1;
	private static JLabel lbl2;

	private static JMenu JFileMenu;
	private static JMenu CommandMenu;
	private static JMenu SettingMenu;
	private static JMenu TrpgMenu;
	private static JMenuBar mb;
	private static JScrollPane JScroll;

	JMenuItem joinChannel;
	JMenuItem nojoin;
	JMenuItem partCnanel;
	JMenuItem jpLink;
	JMenuItem secretCnanel;
	JMenuItem oldLog;
	JMenuItem newlog;
	JMenuItem runcommand;
	JMenuItem update;
	JMenuItem open;
	JMenuItem save;
	JMenuItem close;
	JMenuItem print;
	JMenuItem jpsetting;
	JMenuItem setnochannel;
	JMenuItem runJpLink;
	JMenuItem join;
	JMenuItem part;
	JMenuItem itemNickCng;
	JMenuItem irccommand;
	JMenuItem itemTopic;
	JMenuItem modeo;
	JMenuItem selectAll;
	JMenuItem version;
	JMenuItem addCharacter;
	JMenuItem moveCharacter;
	JMenuItem secret;
	JMenuItem AddOpe2;


	private static JCheckBoxMenuItem CheckLog = null;
	private static JCheckBoxMenuItem CheckViewNick = null;
	private static JCheckBoxMenuItem CheckViewCharacter = null;
	private static JCheckBoxMenuItem CheckNowTime = null;
	private static JCheckBoxMenuItem CheckDisliayDirection = null;
	private static JCheckBoxMenuItem CheckViewNorthPanel = null;
	private static JCheckBoxMenuItem CheckViewNickListPanel = null;
	/**
	 * When this entry is the selected speaker, chat lines and dice rolls are sent with an empty
	 * name prefix. It is also the first default entry when no stored name list exists.
	 */
	private final static String NameAddNoUse = "名無し";
	private static JComboBox NameList = null;
	JButton DiceGo;
	JComboBox DiceCombo;
	JTextField DiceCount;

	private static Image TakeLogoImage = null;

	private static JMenu JPlugInMenu;
	/**
	 * Plugin identifiers taken from Irc.getVecJpList(). Each setPlugin call replaces this list,
	 * vecPlugInJMenu and hashPlugIn together.
	 */
	private static Vector vecPlugInName = null;
	/**
	 * Plugin menu items in creation order. actionPerformed walks this list on every event, so
	 * setPlugin must already have set it.
	 */
	private static Vector vecPlugInJMenu = null;
	/**
	 * Maps each plugin menu item, compared by identity, to the plugin identifier that
	 * actionPerformed runs as "jp.<identifier>;".
	 */
	private static HashMap hashPlugIn = new HashMap();

	static JFrame takeFrame;

	/**
	 * Assigned only as the last step of main. Until then setNewPlugin does nothing.
	 */
	static private diap MyDiap;

	/**
	 * The plugin menu exists only after init. Before that, this call is silently ignored.
	 */
	public static void setPlugInEnabled(boolean blnEnabled) {
		if (JPlugInMenu != null) {
			JPlugInMenu.setEnabled(blnEnabled);
		}
	}

	/**
	 * Creates every component and registers this instance as the listener for menus, buttons and
	 * the input field. Order matters here. setPlugin needs Irc to be set. The system tab must be
	 * created through setTableText before the calls at the end of the method, because those calls
	 * act on the text area and user panel that tab just registered with IrcCore.
	 */
	public void init() {
		JBasePanel = new JPanel();
		JBasePanel.setLayout(new BorderLayout());


		mb = new JMenuBar();
		mb.setPreferredSize(new Dimension(100, 20));

		// Right-click menu for the nick list. Its only item hands out operator rights. It is
		// stored in IrcCore so that mouseReleased can fetch it later.
		JPopupMenu popup = new JPopupMenu();
		popup.setPopupSize(150, 25);

		AddOpe2 = new JMenuItem("+o配布");
		AddOpe2.addActionListener(this);
		popup.add(AddOpe2);

		IrcCore.setPopup(popup);

		JFileMenu = new JMenu("ファイル");
		update = new JMenuItem("上書き保存");
		update.setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.CTRL_MASK));
		open = new JMenuItem("既存のログを開く");
		open.setAccelerator(KeyStroke.getKeyStroke('O', InputEvent.CTRL_MASK));
		save = new JMenuItem("新規ログ作成");
		save.setAccelerator(KeyStroke.getKeyStroke('M', InputEvent.CTRL_MASK));
		close = new JMenuItem("終了");
		close.setAccelerator(KeyStroke.getKeyStroke('Q', InputEvent.CTRL_MASK));
		setnochannel = new JMenuItem("[未入室]タブを作成する");
		setnochannel.setAccelerator(KeyStroke.getKeyStroke('T', InputEvent.ALT_MASK));
		JFileMenu.add(update);
		JFileMenu.add(open);
		JFileMenu.add(save);
		JFileMenu.addSeparator();
		JFileMenu.add(setnochannel);
		JFileMenu.addSeparator();
		JFileMenu.add(close);
		mb.add(JFileMenu);

		CommandMenu = new JMenu("コマンド");
		join = new JMenuItem("チャンネルに入る");
				join.setAccelerator(KeyStroke.getKeyStroke('J', InputEvent.ALT_MASK));
		part = new JMenuItem("退室する");
				part.setAccelerator(KeyStroke.getKeyStroke('Q', InputEvent.ALT_MASK));
		itemNickCng = new JMenuItem("ニックネームを変更する");
				itemNickCng.setAccelerator(KeyStroke.getKeyStroke('A', InputEvent.ALT_MASK));
		modeo = new JMenuItem("オペレータ権限(+o)配布");
				modeo.setAccelerator(KeyStroke.getKeyStroke('O', InputEvent.ALT_MASK));
		irccommand = new JMenuItem("IRCコマンド直接実行");
				irccommand.setAccelerator(KeyStroke.getKeyStroke('R', InputEvent.ALT_MASK));
		itemTopic = new JMenuItem("トピックを設定");
				itemTopic.setAccelerator(KeyStroke.getKeyStroke('P', InputEvent.ALT_MASK));
		secret = new JMenuItem("シークレットチャンネルにする");
				secret.setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.ALT_MASK));
		CommandMenu.add(join);
		CommandMenu.add(part);
		CommandMenu.add(itemNickCng);
		CommandMenu.add(modeo);
		CommandMenu.add(secret);
		CommandMenu.add(irccommand);
		CommandMenu.add(itemTopic);
		mb.add(CommandMenu);

		SettingMenu = new JMenu("設定");
		CheckLog = new JCheckBoxMenuItem("ログをとる");
		CheckLog.setAccelerator(KeyStroke.getKeyStroke('L',InputEvent.CTRL_MASK));
		CheckViewNick = new JCheckBoxMenuItem("ニックネームをログ出力する");
		CheckViewCharacter = new JCheckBoxMenuItem("キャラクター名をログ出力する");
		CheckNowTime = new JCheckBoxMenuItem("時刻をログ出力する");
		CheckDisliayDirection = new JCheckBoxMenuItem("ログ出力の方向を逆にする");
		CheckViewNorthPanel = new JCheckBoxMenuItem("出力コンソールを表示する");
		CheckViewNorthPanel.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.ALT_MASK));
		CheckViewNickListPanel = new JCheckBoxMenuItem("ニックネームリストを表示する");
		CheckViewNickListPanel.setAccelerator(KeyStroke.getKeyStroke('N', InputEvent.ALT_MASK));
		version = new JMenuItem("ヴァージョン");
		// The nickname, character-name, timestamp and reversed-direction output options all start
		// switched on. With the reversed direction on, OutPrintln puts the newest line at the top.
		CheckViewNick.setState(true);
		CheckViewCharacter.setState(true);
		CheckNowTime.setState(true);
		CheckDisliayDirection.setState(true);

		// Only a stored value of exactly "false" hides the output console. A missing value or any
		// other text shows it.
		if ("false".equals(IrcCore.getValues("OutConsoleView"))) {
			CheckViewNorthPanel.setState(false);
		} else {
			CheckViewNorthPanel.setState(true);
		}
		CheckViewNickListPanel.setState(true);

		jpsetting = new JMenuItem("直接接続設定変更");
		runJpLink = new JMenuItem("チャンネルへプラグインの直接接続を要求");
		runJpLink.setAccelerator(KeyStroke.getKeyStroke('J', InputEvent.CTRL_MASK));

		SettingMenu.add(CheckLog);
		SettingMenu.addSeparator();
		SettingMenu.add(CheckViewNick);
		SettingMenu.add(CheckViewCharacter);
		SettingMenu.add(CheckNowTime);
		SettingMenu.add(CheckDisliayDirection);
		SettingMenu.add(CheckViewNorthPanel);
		SettingMenu.add(CheckViewNickListPanel);
		SettingMenu.addSeparator();
		SettingMenu.add(jpsetting);
		SettingMenu.addSeparator();
		SettingMenu.add(runJpLink);
		SettingMenu.addSeparator();
		SettingMenu.add(version);
		mb.add(SettingMenu);

		TrpgMenu = new JMenu("TRPG");
		addCharacter = new JMenuItem("キャラクター名追加");
		addCharacter.setAccelerator(KeyStroke.getKeyStroke('U', InputEvent.ALT_MASK));
		TrpgMenu.add(addCharacter);
		moveCharacter = new JMenuItem("キャラクター名移動");
		moveCharacter.setAccelerator(KeyStroke.getKeyStroke('M', InputEvent.ALT_MASK));
		TrpgMenu.add(moveCharacter);
		mb.add(TrpgMenu);

		// The menu stays disabled until setPlugInEnabled(true) is called. The DropTarget sends
		// files dropped onto the menu to drop, so even the disabled menu accepts jar files to
		// install.
		JPlugInMenu = new JMenu("プラグイン");
		JPlugInMenu.setEnabled(false);
		new DropTarget(JPlugInMenu,this);
        setPlugin();
		mb.add(JPlugInMenu);

		JBasePanel.add(mb, BorderLayout.NORTH);

		update.addActionListener(this);
		open.addActionListener(this);
		save.addActionListener(this);
		setnochannel.addActionListener(this);
		close.addActionListener(this);
		join.addActionListener(this);
		part.addActionListener(this);
		itemNickCng.addActionListener(this);
		modeo.addActionListener(this);
		irccommand.addActionListener(this);
		itemTopic.addActionListener(this);
		secret.addActionListener(this);
		jpsetting.addActionListener(this);
		runJpLink.addActionListener(this);
		version.addActionListener(this);
		CheckViewNickListPanel.addActionListener(this);
		CheckViewNorthPanel.addActionListener(this);
		CheckLog.addActionListener(this);
		addCharacter.addActionListener(this);
		moveCharacter.addActionListener(this);

		JPanel DisplayPanel = new JPanel();
		DisplayPanel.setLayout(new BorderLayout());

		// The stored speaker names are a comma-separated value. For example, "GM,PL1" becomes the
		// combo entries GM and PL1.
		String GetNameList = IrcCore.getValues("CaracterName");
		Vector vecNickNameList = getVecFromCsv(GetNameList);

		NorthPanel = new JPanel();
		NorthPanel.setLayout(new GridLayout(2, 1));

		JLabel LeftLabel = new JLabel("");
		JLabel NameLabel = new JLabel("名前:");

		// The three defaults are added only when the key is absent. A stored empty string leaves
		// the name combo empty.
		if (GetNameList == null) {
			vecNickNameList.add(NameAddNoUse);
			vecNickNameList.add("ＧＭ");
			vecNickNameList.add("ＰＬ");
		}
		JPanel NorthUnder = new JPanel();
		NorthUnder.setLayout(new BorderLayout());
		NameList = new JComboBox(vecNickNameList);
		NorthUnder.add(NameLabel, BorderLayout.WEST);
		NorthUnder.add(NameList, BorderLayout.CENTER);
		JPanel DicePanel = new JPanel();
		DicePanel.setLayout(new GridLayout(1, 9));
		LeftLabel = new JLabel("|　Dice:");
		// The die sizes offered in the combo. The selected size is passed on as its text, for
		// example "6".
		String[] listData = { "4", "6", "8", "10", "12", "20", "100" };
		DiceCombo = new JComboBox(listData);
		JLabel CenterLabel = new JLabel(" D ");
		DiceCount = new JTextField("1");
		JLabel PlusLabel = new JLabel("+ ");
		AddDice = new JTextField();
		DiceGo = new JButton("Go");
		DicePanel.add(LeftLabel);
		DicePanel.add(DiceCombo);
		DicePanel.add(CenterLabel);
		DicePanel.add(DiceCount);
		DicePanel.add(PlusLabel);
		DicePanel.add(AddDice);
		DicePanel.add(DiceGo);
		NorthUnder.add(DicePanel, BorderLayout.EAST);
		NorthPanel.add(NorthUnder);

		AppInput = new JTextField();
		NorthPanel.add(AppInput);

		NorthPanel.setPreferredSize(new Dimension(100, 40));

		// The console starts visible or hidden according to the checkbox state just read from the
		// stored setting.
		NorthPanel.setVisible(getCheckViewNorthPanel());

		DiceGo.addActionListener(this);
		AppInput.addActionListener(this);

		DisplayPanel.add(NorthPanel, BorderLayout.NORTH);

		// "system" becomes the current room before the first tab exists, so output written during
		// start-up goes to the system panel.
		IrcCore.setMYROOM("system");
		IrcCore.setNickView(true);
		IrcCore.setSaveLog(false);

		tb1 = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);

		JPopupMenu TabPopup = new JPopupMenu();
		TabPopup.setPopupSize(220, 180);

		joinChannel = new JMenuItem("チャンネルに入る(join)");
		joinChannel.addActionListener(this);
		TabPopup.add(joinChannel);
		TabPopup.addSeparator();
		nojoin = new JMenuItem("[未入室]タブを作成する");
		nojoin.addActionListener(this);
		TabPopup.add(nojoin);
		TabPopup.addSeparator();

		oldLog = new JMenuItem("既存のログを開く");
		oldLog.addActionListener(this);
		TabPopup.add(oldLog);
		TabPopup.addSeparator();
		newlog = new JMenuItem("新規ログ作成");
		newlog.addActionListener(this);
		TabPopup.add(newlog);
		TabPopup.addSeparator();

		runcommand = new JMenuItem("IRCコマンド直接実行");
		runcommand.addActionListener(this);
		TabPopup.add(runcommand);
		TabPopup.addSeparator();

		secretCnanel = new JMenuItem("シークレットチャンネルにする(+o)");
		secretCnanel.addActionListener(this);
		TabPopup.add(secretCnanel);
		TabPopup.addSeparator();

		partCnanel = new JMenuItem("チャンネルから退室する(part)");
		partCnanel.addActionListener(this);
		TabPopup.add(partCnanel);
		TabPopup.addSeparator();

		jpLink = new JMenuItem("プラグインの直接接続");
		jpLink.addActionListener(this);
		TabPopup.add(jpLink);

		IrcCore.setTabPopup(TabPopup);

		tb1.addMouseListener(new MouseAdapter() {
			 // Some platforms report the popup trigger on press and others on release. Forwarding
			 // the press to mouseReleased covers both cases.
			 public void mousePressed(MouseEvent e) {
				 mouseReleased(e);
			 }
			 public void mouseReleased(MouseEvent e) {
				 if (e.isPopupTrigger()) {
					 IrcCore.getTabPopup().show(e.getComponent(), e.getX(),e.getY());
				 }
				 repaint();
			    }
		});
		// Switch the current room to the selected tab and highlight it
		tb1.addChangeListener(new ChangeListener() {
		  // The pane is hidden while it updates and shown again at the end. The listener sets the
		  // current room from the selected title and syncs the nick-list and logging checkboxes
		  // from IrcCore's flags after that change. Then it colours the tabs: the selected tab is
		  // red when it is "system" and blue otherwise, and all other tabs are black.
		  public void stateChanged(ChangeEvent e) {
		    JTabbedPane jtab = (JTabbedPane)e.getSource();
		    jtab.setVisible(false);

		    int sindex = jtab.getSelectedIndex();
		    String str = jtab.getTitleAt(sindex);
		    IrcCore.setMYROOM(str);

	    	if(IrcCore.getNickView() != true){
	    		CheckViewNickListPanel.setState(false);
	    	}else{
	    		CheckViewNickListPanel.setState(true);
	    	}
	    	if (IrcCore.getSaveLog()) {
	    		CheckLog.setState(true);
	    	} else {
	    		CheckLog.setState(false);
	    	}

		    for (int i = 0; i < jtab.getTabCount(); i++) {
		      if (i == sindex && "system".equals(str)) {
		        jtab.setForegroundAt(i, Color.red);
		      } else {
		        if (i == sindex){
		        	jtab.setForegroundAt(i, Color.blue);

		        } else {
		        	jtab.setForegroundAt(i, Color.black);
		        }
		      }
	        }
		    jtab.setVisible(true);
		  }
		});

		// Creates the system tab. Creating it also replaces IrcCore's text area, user panel and
		// nick list with the ones built for this tab.
		setTableText("system", "");


		DisplayPanel.add(tb1, BorderLayout.CENTER);

		JBasePanel.add(DisplayPanel, BorderLayout.CENTER);

		// setTableText has just set nick view on. The system tab overrides that: it hides its user
		// panel, unticks the checkbox and makes its text area read-only.
		IrcCore.setNickView(false);

		IrcCore.getUsrPanel().setVisible(false);

		CheckViewNickListPanel.setState(false);

		IrcCore.getTextarea().setEditable(false);


	}

	/**
	 * Each call creates a new user panel, list model and list and registers them with IrcCore.
	 * Afterwards IrcCore's getters return the newest channel's components. This instance listens
	 * for mouse events on the list so the +o popup can open.
	 */
	public void setNickPanel() {

		JPanel UsrPanel = new JPanel();
		IrcCore.setUsrPanel(UsrPanel);

		JLabel NickListLabel = new JLabel("＜入室者一覧＞");

		IrcCore.getUsrPanel().setLayout(new BorderLayout());

		DefaultListModel NickListmodel = new DefaultListModel();
		IrcCore.setNickListmodel(NickListmodel);

		JList NickList = new JList(IrcCore.getNickListmodel());
		IrcCore.setNickList(NickList);

		JScrollPane scrPane = new JScrollPane();
		scrPane.getViewport().setView(IrcCore.getNickList());

		IrcCore.getUsrPanel().add(NickListLabel, BorderLayout.NORTH);
		IrcCore.getUsrPanel().add(scrPane, BorderLayout.CENTER);

		IrcCore.getNickList().addMouseListener(this);

	}

	/**
	 * Rebuilds the plugin menu from outside through the instance kept by main. It returns without
	 * action when main has not finished.
	 */
	public static void setNewPlugin() {

		if(MyDiap == null) {
			return;
		}
		MyDiap.setPlugin();
	}

	/**
	 * The collections are reset before the menu null check, so a call before init still leaves
	 * empty, non-null lists. Each identifier gets a label from Irc.getHashName. The raw identifier
	 * is used when that label is null or the text "null". For example, identifier "dice" with no
	 * label gives an item captioned "dice" that runs "jp.dice;".
	 */
	public void setPlugin() {

		hashPlugIn = new HashMap();
		vecPlugInJMenu = new Vector();
		vecPlugInName = Irc.getVecJpList();

		if (vecPlugInName == null) {
			vecPlugInName = new Vector();
		}

		if (JPlugInMenu == null) {
			return;
		}
		JPlugInMenu.removeAll();

		for (int intPlugRoop = 0; intPlugRoop < vecPlugInName.size(); intPlugRoop++) {
			String strUnitPlgName = (String) vecPlugInName.get(intPlugRoop);

			String strUnitName = Irc.getHashName(strUnitPlgName);


			if ("null".equals(strUnitName)) {
				strUnitName = (String) vecPlugInName.get(intPlugRoop);
			}
			if (strUnitName == null) {
				strUnitName = (String) vecPlugInName.get(intPlugRoop);
			}

			JMenuItem plgJMenuItem = new JMenuItem(strUnitName);
			JPlugInMenu.add(plgJMenuItem);
			plgJMenuItem.addActionListener(this);
			vecPlugInJMenu.add(plgJMenuItem);
			hashPlugIn.put(plgJMenuItem, vecPlugInName.get(intPlugRoop));

		}
	}

	/**
	 * Builds one tab body: a 40x40 word-wrapping text area holding the given text, placed in the
	 * centre, and a fresh user panel on the west. The text area is stored with IrcCore.setTextarea
	 * first and then read back, so the later getTextarea calls refer to this new area.
	 */
	public JPanel getCannelPanel(String strTableText) {

		JPanel CannelPanel = new JPanel();
		CannelPanel.setLayout(new BorderLayout());

		JTextArea textarea = new JTextArea(40, 40);
		IrcCore.setTextarea(textarea);
		IrcCore.getTextarea().setLineWrap(true);
		IrcCore.getTextarea().setWrapStyleWord(true);
		IrcCore.getTextarea().setText(strTableText);

		JScrollPane scrollPane = new JScrollPane(IrcCore.getTextarea());
		CannelPanel.add(scrollPane, BorderLayout.CENTER);

		setNickPanel();
		CannelPanel.add(IrcCore.getUsrPanel(), BorderLayout.WEST);

		IrcCore.setCannelPanel(CannelPanel);

		return CannelPanel;

	}

	/**
	 * Replaces all speaker entries with the given list in its order. NameList exists only after
	 * init.
	 */
	public static void setNewNameList(Vector vecNickNameList) {

		NameList.removeAllItems();

		int intCountName = 0;
		for (intCountName = 0; intCountName < vecNickNameList.size(); intCountName++) {
			NameList.addItem(vecNickNameList.get(intCountName));
		}
	}

	/**
	 * Returns a new Vector holding the combo's entries in display order. The character dialogs
	 * receive this copy, not the combo itself.
	 */
	public static Vector getNameList() {

		Vector vecNameListData = new Vector();

		int intCountName = 0;
		for (intCountName = 0; intCountName < NameList.getItemCount(); intCountName++) {
			vecNameListData.add(NameList.getItemAt(intCountName));
		}

		return vecNameListData;
	}

	/**
	 * Appends a tab with the given title and initial text, then sets IrcCore's nick view on and
	 * saving off for it. It always returns true.
	 */
	public boolean setTableText(String strTableName, String strTableText) {
		tb1.add(strTableName,getCannelPanel(strTableText));

		IrcCore.setNickView(true);

		IrcCore.setSaveLog(false);

		return true;
	}

	/**
	 * Uses a new diap instance that is never shown, only to reach the instance method
	 * setTableText. The new tab is last, so selecting index count minus one selects it. That
	 * selection fires the change listener, which makes the new title the current room.
	 */
	public static void setTableTab(String strTableName, String strTableText) {
		diap myView = new diap();
		myView.setTableText(strTableName,strTableText);
		tb1.setSelectedIndex(tb1.getTabCount()-1);
	}

     // A single dropped jar file is copied into the plugin folder and the plugin list is reloaded
     public void drop(DropTargetDropEvent dtde){
         try{
        	 Transferable tr = dtde.getTransferable();
        	 // Only drags that carry a Java file list are accepted. Anything else gets a warning
        	 // and is rejected.
        	 if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            	 dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

            	 List myList = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
        		 // Exactly one file is installed per drop. Dropping two or more files only shows a
        		 // warning and reports the drop as failed.
        		 if(myList.size() == 1) {
        			 File myFile = (File)myList.get(0);

        			 String strOriFile = myFile.getAbsolutePath();

        			 // The test looks for ".jar" anywhere in the absolute path, not only at its
        			 // end. A file without it is still reported as a completed drop, with no
        			 // message.
        			 if(strOriFile.indexOf(".jar") != -1) {
        				 // The file name is the text after the last platform separator. The
        				 // destination is the plugin folder under the working directory. For
        				 // example, C:\x\a.jar on Windows is copied to <user.dir>\plugin\a.jar.
        				 int intLastYn = strOriFile.lastIndexOf(System.getProperty("file.separator"));
        				 String strJarName = strOriFile.substring(intLastYn +1, strOriFile.length());
        				 String strSetFilePath = System.getProperty("user.dir") + System.getProperty("file.separator")
        				  + "plugin" + System.getProperty("file.separator") + strJarName;

					// Both paths pass through normevio.quote before being placed inside
					// single-quoted arguments of the command string. Afterwards a second command
					// sets JarSet to 'plugin', and the message tells the user the plugin list was
					// updated.
					normevio.JpCommandRunning("jp.common.cp('" + normevio.quote(strOriFile) +"','"+normevio.quote(strSetFilePath)+"');");
					msgbox(strJarName + "をインストールしました。プラグインリストが更新されました。");

					normevio.JpCommandRunning("jp.common.setString('JarSet','plugin');");
        			}
        			 dtde.getDropTargetContext().dropComplete(true);
        		 }else {
        			 setShowWarningMessageDialog("複数ファイルが設定されています。");
        			 dtde.getDropTargetContext().dropComplete(false);
        		 }
        	 }else{
        		 setShowWarningMessageDialog("ドロップできませんでした。");
        		 dtde.rejectDrop();
        	 }
         }catch(IOException ioe){
             setShowErrorMessageDialog("I/O exception.");
             dtde.rejectDrop();
         }catch(UnsupportedFlavorException ufe){
             setShowErrorMessageDialog("Unsupported");
             dtde.rejectDrop();
         }

     }

     public void dragEnter(DropTargetDragEvent dtde){
             // Every drag entering the plugin menu is accepted as a copy. The real checks happen
             // in drop.
             dtde.acceptDrag(DnDConstants.ACTION_COPY);
     }
     public void dragOver(DropTargetDragEvent dtde){}
     public void dropActionChanged(DropTargetDragEvent dtde){}
     public void dragExit(DropTargetEvent dte){}

	/**
	 * The dialog helpers below all show a modal JOptionPane wrapping the text in a JLabel, with
	 * this frame as parent, and then repaint.
	 */
	public void msgbox(String message) {
		JOptionPane.showMessageDialog(this,
			new JLabel(message));
		repaint();
	}
	public void setShowInformationMessageDialog(String message) {
		JOptionPane.showMessageDialog(this,
			new JLabel(message),"Information...",JOptionPane.INFORMATION_MESSAGE);
		repaint();
	}
	public void setShowWarningMessageDialog(String message) {
		JOptionPane.showMessageDialog(this,
			new JLabel(message),"Warning...",JOptionPane.WARNING_MESSAGE);
		repaint();
	}

	public void setShowErrorMessageDialog(String message) {
		JOptionPane.showMessageDialog(this,
			new JLabel(message),"Error...",JOptionPane.ERROR_MESSAGE);
		repaint();
	}


	public void mouseClicked(MouseEvent e) {
		if(e.getComponent() == IrcCore.getNickList() ) {
			int click = e.getClickCount();
			if(click == 2 ) {
				IrcCore.getNickList().getSelectedIndex();
			}
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {
		mouseReleased(e);
	}
	/**
	 * The +o popup opens only when a nick is selected. The AddOpe2 handler relies on that to read
	 * a valid index.
	 */
	public void mouseReleased(MouseEvent e) {

		if (e.isPopupTrigger()) {
			int intSelectedNick = IrcCore.getNickList().getSelectedIndex();
			if(intSelectedNick != -1) {
				IrcCore.getPopup().show(e.getComponent(), e.getX(),e.getY());
			}
		}

	}

	/**
	 * Removes tabs whose title equals the given room name. The index is not adjusted after a
	 * removal.
	 */
	public static void setTableRemove(String strTableName) {

		 for(int sindex = 0;sindex < tb1.getTabCount();sindex++) {
		    String str=tb1.getTitleAt(sindex);
		    if(str.equals(strTableName)){
		    	tb1.remove(sindex);
		    }
		 }

	}

	/**
	 * These getters read the static checkboxes, which exist only after init has run.
	 */
	public static boolean getLogState() {
		return CheckLog.getState();
	}

	/**
	 * Keeps the checkbox and IrcCore's saving flag in step. The checkbox's own handler sets only
	 * the IrcCore flag.
	 */
	public static void setLogState(boolean blnLogState) {
		CheckLog.setState(blnLogState);
		IrcCore.setSaveLog(blnLogState);
	}

	public static boolean getViewNickState() {
		return CheckViewNick.getState();
	}

	public static boolean getViewCharacterState() {
		return CheckViewCharacter.getState();
	}

	public static boolean getCheckNowTime() {
		return CheckNowTime.getState();
	}

	public static boolean getCheckDisliayDirection() {
		return CheckDisliayDirection.getState();
	}

	public static boolean getCheckViewNickListPanel() {
		return CheckViewNickListPanel.getState();
	}

	public static boolean getCheckViewNorthPanel() {
		return CheckViewNorthPanel.getState();
	}
	public static void setTakeFrame(boolean blnVisible) {
		if(takeFrame != null) {
			takeFrame.setVisible(blnVisible);
		}
	}

	/**
	 * Stores the visible frame's current height and width as text in the settings, where main
	 * reads them at the next start. setProperties is then called.
	 */
	public static void setFrameSize() {
		if(takeFrame != null) {
			Dimension size = takeFrame.getSize();

			IrcCore.setValues("height",String.valueOf(size.height));
			IrcCore.setValues("width",String.valueOf(size.width));

			IrcCore.setProperties();
		}
	}

	/**
	 * Takes the window title and builds the visible frame around the panel tree that init creates.
	 * The diap instance itself serves only as listener and dialog parent. Height and width default
	 * to 800 when the stored value is absent or the text "null". Non-numeric text throws and is
	 * caught below, which leaves the frame unsized and without its window listener. In daemon mode
	 * the frame stays hidden.
	 */
	public static void main(String KotoAppName) {
		try {
			takeFrame = new JFrame(KotoAppName);

			diap KotoFrame = new diap();
			KotoFrame.init();
			takeFrame.getContentPane().add("Center", JBasePanel);
			TakeLogoImage = KotoFrame.getImage("normevio.png");
			takeFrame.setIconImage(TakeLogoImage);

			int intHeight = 800;
			int intWidth = 800;

			String strHeight = IrcCore.getValues("height");
			if (strHeight == null | "null".equals(strHeight)) {
				strHeight = "800";
			}
			intHeight = Integer.parseInt(strHeight);

			String strWidth = IrcCore.getValues("width");
			if (strWidth == null | "null".equals(strWidth)) {
				strWidth = "800";
			}
			intWidth = Integer.parseInt(strWidth);

			takeFrame.setSize(intWidth, intHeight);

			takeFrame.setLocationRelativeTo(null);

			if(Irc.isDaemon()) {
				takeFrame.setVisible(false);
			}else {
				takeFrame.setVisible(true);
			}


			takeFrame.addWindowListener(KotoFrame);
			MyDiap = KotoFrame;

		} catch (Exception e) {
			LogPrint.setLogPrint("たけとんぼエラー　－＞　mainフェーズにおけるエラー" + e,LogPrint.DEBUG);
		}

	}

	/**
	 * Must be called before main, because setPlugin, main and several dialogs in actionPerformed
	 * use this reference.
	 */
	public static void setIrcCore(IrcCore tmpIrc) {
		Irc = tmpIrc;
	}

	/**
	 * Empties the nick list model that IrcCore currently holds. It does nothing when no model has
	 * been registered yet.
	 */
	public void remove() {
		if(IrcCore.getNickListmodel() == null) {
			return;
		}

		IrcCore.getNickListmodel().removeAllElements();
	}

	public void addElement(String strNick) {
		if(IrcCore.getNickListmodel() == null) {
			return;
		}
		IrcCore.getNickListmodel().addElement(strNick);
	}

	/**
	 * Same as remove(), but for the model IrcCore returns for the given channel.
	 */
	public void remove(String strChannel) {
		if(IrcCore.getNickListmodel(strChannel) == null) {
			return;
		}
		IrcCore.getNickListmodel(strChannel).removeAllElements();
	}

	public void addElement(String strNick, String strChannel) {
		if(IrcCore.getNickListmodel(strChannel) == null) {
			return;
		}
		IrcCore.getNickListmodel(strChannel).addElement(strNick);
	}

	/**
	 * Unlike the add and remove methods, the methods from here on do not check the current model
	 * for null.
	 */
	public int getNickSize() {
		return IrcCore.getNickListmodel().size();
	}

	public String getNick(int intNickIndex) {
		return (String)IrcCore.getNickListmodel().get(intNickIndex);
	}

	public void remove(int intNickIndex) {
		IrcCore.getNickListmodel().remove(intNickIndex);
	}

	public void clear() {
		IrcCore.getNickListmodel().clear();
	}

	/**
	 * Writes to whatever room is current, which the tab change listener or the menu handlers set.
	 */
	public static void OutPrintln(String strPrintWord) {
			OutPrintln(strPrintWord,IrcCore.getMYROOM());
	}

	/**
	 * With timestamps on, "hello" becomes "[09:05]hello\n". In reversed direction (the default),
	 * the line is inserted at offset 0 and the caret moves to the top so the newest line stays
	 * visible. Otherwise the text is rebuilt with the line at the end and the caret is moved
	 * there. When saving is on, updateFile rewrites the whole log file from IrcCore.getTextarea(),
	 * called without a room argument.
	 */
	public static void OutPrintln(String strPrintWord,String strRoom) {

		if(getCheckNowTime()) {
			strPrintWord = "[" + getNowTime() + "]" + strPrintWord;
		}
		strPrintWord = strPrintWord + "\n";

		String getText = IrcCore.getTextarea(strRoom).getText();


		if(getCheckDisliayDirection()) {
			IrcCore.getTextarea(strRoom).insert(strPrintWord,0);
			IrcCore.getTextarea(strRoom).setCaretPosition(0);
		}else {
			IrcCore.getTextarea(strRoom).setText(getText + strPrintWord);
			IrcCore.getTextarea(strRoom).setCaretPosition(IrcCore.getTextarea(strRoom).getText().length());
		}

		if(IrcCore.getSaveLog()) {
			updateFile();
		}

	}

	/**
	 * 24-hour time as HH:MM, zero-padded. Hour 9 and minute 5 give "09:05".
	 */
	private static String getNowTime(){

        Calendar currentTime = Calendar.getInstance();
        String timeString = "";

	    String strHOUR = String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY));
        if(currentTime.get(Calendar.HOUR_OF_DAY) < 10 ) {
   			strHOUR = "0"+strHOUR;
   		}
    	String strMINUTE = String.valueOf(currentTime.get(Calendar.MINUTE));
    	if(currentTime.get(Calendar.MINUTE) < 10 ) {
    		strMINUTE = "0"+strMINUTE;
    	}

       	timeString = strHOUR + ":" + strMINUTE;

        return timeString;
	}

	/**
	 * Date as yyyyMMdd. Calendar months count from zero, so month index 2 becomes "03", and days
	 * below 10 also get a leading zero.
	 */
	private static String getNowDate(){

        Calendar currentTime = Calendar.getInstance();
        String timeString = "";

        String strYEAR = String.valueOf(currentTime.get(Calendar.YEAR));
        String strMONTH = String.valueOf(currentTime.get(Calendar.MONTH)+1);
        if(currentTime.get(Calendar.MONTH)+1 < 10) {
        	strMONTH = "0"+strMONTH;
        }
       	String strDATE = String.valueOf(currentTime.get(Calendar.DATE));
       	if(currentTime.get(Calendar.DATE) < 10) {
      		strDATE = "0"+strDATE;
      	}

    	timeString = strYEAR + strMONTH + strDATE;
        return timeString;
	}

	/**
	 * The if-else chain handles at most one menu or control. The plugin loop at the end then runs
	 * for every event and matches only plugin items.
	 */
	public void actionPerformed(ActionEvent evt) {

		if(AppInput == evt.getSource()) {
			// Chat input is ignored in the system and 未入室 tabs. Otherwise the field is cleared and
			// the text is sent with a "name：" prefix, or no prefix when 名無し is selected.
			String strTmp = IrcCore.getMYROOM();

			if (!"system".equals(strTmp) && !"未入室".equals(strTmp)) {
				String strAddInput = AppInput.getText();
				AppInput.setText("");
				String AddNametmp = "";
				String strNameList = (String) NameList.getSelectedItem();
				if (!strNameList.equals(NameAddNoUse)) {
					AddNametmp = strNameList + "：";
				}

				normevio.JpCommandRunning("jp.normevio.println('" + normevio.quote(strAddInput) +"','"+normevio.quote(AddNametmp)+"');");

			}

		}else if(DiceGo == evt.getSource()) {

			// The die size, count and bonus are forwarded as raw text without checks. For example,
			// D6, count "2" and bonus "3" are passed as '6','2','3', along with any pending input
			// text, which is then cleared.
			String strTmp = IrcCore.getMYROOM();

			if (!"system".equals(strTmp) && !"未入室".equals(strTmp)) {
				String strAppInput = AppInput.getText();
				String strSendName = "";

				String strNameList = (String) NameList.getSelectedItem();
				if (!strNameList.equals(NameAddNoUse)) {
					strSendName = strNameList + "：";
				}

				String strDice = (String) DiceCombo.getSelectedItem();
				String strDiceCount = DiceCount.getText();
				String strDiceAdd = AddDice.getText();

				AppInput.setText("");


				normevio.JpCommandRunning("jp.normevio.dicePrintln('" + normevio.quote(strAppInput) +"','"+normevio.quote(strSendName)+"','"
						+normevio.quote(strDice)+"','"+normevio.quote(strDiceCount)+"','"+normevio.quote(strDiceAdd)+"');");

			}
		} else if (open == evt.getSource() | oldLog == evt.getSource()) {
			// The chooser opens in the last remembered folder, otherwise in the working directory.
			// On approval the folder and file are remembered and the file is loaded into IrcCore's
			// current text area. Logging is then switched on, so later output rewrites this same
			// file.
			try {
				JFileChooser chooser = null;
				if (IrcCore.getDirPath() != null) {
					chooser = new JFileChooser(IrcCore.getDirPath());
				} else {
					chooser = new JFileChooser(System.getProperty("user.dir"));
				}
				chooser.setDialogTitle("ファイル読み込み");
				int loadACcept = chooser.showOpenDialog(IrcCore.getJDialogBaseFrame());
				if (loadACcept == JFileChooser.APPROVE_OPTION) {
					IrcCore.setDirPath(chooser.getCurrentDirectory());
					IrcCore.setNowFile(chooser.getSelectedFile());
					diap JE = new diap();
					if (JE.loadFile(chooser.getSelectedFile())) {
						LogPrint.setLogPrint("ファイルの展開に成功",LogPrint.DEBUG);
						setLogState(true);
					}

				} else if (loadACcept == JFileChooser.CANCEL_OPTION) {
					LogPrint.setLogPrint("ファイル展開取消承諾",LogPrint.DEBUG);
					return;
				} else if (loadACcept == JFileChooser.ERROR_OPTION) {
					LogPrint.setLogPrint("ファイル展開拒否承諾",LogPrint.DEBUG);
					return;
				} else {
					LogPrint.setLogPrint("想定外の返答が帰ってきました",LogPrint.DEBUG);
					return;
				}

			} catch (Exception e) {
				LogPrint.setLogPrint("テキスト展開時に致命的なエラーが発生しました。処理は中断しませんが、他のテキストツール等で速やかにデータを保存なされることを勧告します",LogPrint.DEBUG);
			}
		} else if (save == evt.getSource() | newlog == evt.getSource()) {
			// The suggested name is the current room name, then the yyyyMMdd date, then ".txt". On
			// approval the current text is written out at once and logging is switched on, so
			// every later OutPrintln rewrites the file.
			try {
				String strFileName = IrcCore.getMYROOM() + getNowDate() + ".txt";


				JFileChooser chooser = null;
				if (IrcCore.getDirPath() != null) {
					chooser = new JFileChooser(IrcCore.getDirPath());
					chooser.setSelectedFile(new File(IrcCore.getDirPath()
							+ System.getProperty("file.separator") + strFileName));
				} else {
					chooser = new JFileChooser(System.getProperty("user.dir"));
					chooser.setSelectedFile(new File(System.getProperty("user.dir")
							+ System.getProperty("file.separator") + strFileName));
				}

				chooser.setDialogTitle("新規ログ作成");
				int openAcept = chooser.showSaveDialog(IrcCore.getJDialogBaseFrame());
				if (openAcept == JFileChooser.APPROVE_OPTION) {
					IrcCore.setDirPath(chooser.getCurrentDirectory());
					IrcCore.setNowFile(chooser.getSelectedFile());
					saveFile(IrcCore.getNowFile());
					setLogState(true);

				} else if (openAcept == JFileChooser.CANCEL_OPTION) {
					LogPrint.setLogPrint("ファイル保存取消承諾",LogPrint.DEBUG);
					return;
				} else if (openAcept == JFileChooser.ERROR_OPTION) {
					LogPrint.setLogPrint("ファイル保存拒否承諾",LogPrint.DEBUG);
					return;
				} else {
					LogPrint.setLogPrint("想定外の返答が帰ってきました",LogPrint.DEBUG);
					return;
				}

			} catch (Exception e) {
				LogPrint.setLogPrint("保存時に致命的なエラーが発生しました。処理は中断しませんが、他のテキストツール等で速やかにデータを保存なされることを勧告します",LogPrint.DEBUG);
			}

		} else if (AddOpe2 == evt.getSource()) {
			// Reads the nick selected when the popup opened. A leading "@" operator mark is
			// stripped, so "@nick" becomes "nick", before MODE +o is sent for the current room.
			int intSelectedNick = IrcCore.getNickList().getSelectedIndex();
			String strTragetUser = (String) IrcCore.getNickListmodel().get(intSelectedNick);
			// Strip the operator mark from the nick
			if (strTragetUser.indexOf("@") == 0) {
				strTragetUser = strTragetUser.substring(1, strTragetUser.length());
			}
			String strSendCommand = "MODE  " + IrcCore.getMYROOM() + " +o " + strTragetUser;
			IrcCore.Sender(strSendCommand);
		} else if (setnochannel == evt.getSource() | nojoin == evt.getSource()) {
			// Reuses an existing 未入室 tab when one is found. Otherwise it creates one and selects
			// it, and the selection makes the listener set the current room from the tab title.
			for (int sindex = 0; sindex < tb1.getTabCount(); sindex++) {
				String strTabName = tb1.getTitleAt(sindex);
				if ("未入室".equals(strTabName)) {
					tb1.setSelectedIndex(sindex);
					return;
				}
			}
			IrcCore.setMYROOM("未入室");
			setTableText("未入室", "");
			tb1.setSelectedIndex(tb1.getTabCount() - 1);
		} else if (update == evt.getSource()) {
			updateFile();
		} else if (close == evt.getSource()) {
			close();
		} else if (join == evt.getSource()
					| joinChannel == evt.getSource()) {
			// The join dialog is prefilled with the stored channel name.
			String joinWord = IrcCore.getValues("CannelName");

			Frame myFrame = IrcCore.getJDialogBaseFrame();
			join dialog = new join(myFrame, joinWord);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		} else if (modeo == evt.getSource()) {
			OperatorAlienation OperatorAdd = new OperatorAlienation(Irc, IrcCore.getNickListmodel(),  IrcCore.getNickList());
			OperatorAdd.setLocationRelativeTo(null);
			OperatorAdd.setVisible(true);
		} else if (secret == evt.getSource()
				| secretCnanel == evt.getSource()) {

			// Marks the current room secret (+s) through normevio.setRunIrcCommand.
			String strSendCommand = "mode "+IrcCore.getMYROOM()+" +s " ;

			normevio.setRunIrcCommand(strSendCommand);
		} else if (irccommand == evt.getSource()
				| runcommand == evt.getSource()) {
			DlgRunIrcCommand ircRunCommand = new DlgRunIrcCommand(IrcCore.getJDialogBaseFrame());
			ircRunCommand.setLocationRelativeTo(null);
			ircRunCommand.setVisible(true);
		} else if (itemTopic == evt.getSource()) {
			dlgTopic dlgMyTopic = new dlgTopic(Irc);
			dlgMyTopic.setLocationRelativeTo(null);
			dlgMyTopic.setVisible(true);

		} else if (jpsetting == evt.getSource()) {
			JpSetting JpSet = new JpSetting(IrcCore.getJDialogBaseFrame());
			JpSet.setLocationRelativeTo(null);
			JpSet.setVisible(true);
		} else if (part == evt.getSource()
				| partCnanel == evt.getSource()) {
			// The system check uses the selected tab's title, but the part is sent for IrcCore's
			// current room. The current nick model is emptied before parting.
			String strSystem = tb1.getTitleAt(tb1.getSelectedIndex());
			if (!"system".equals(strSystem)) {

				clear();

				normevio.setPartChannel(IrcCore.getMYROOM());
			}
		} else if (itemNickCng == evt.getSource()) {
			DlgRename ircRename = new DlgRename(IrcCore.getJDialogBaseFrame(), IrcCore.getValues("nickname"), false);
			ircRename.addWindowListener(ircRename);
			ircRename.setLocationRelativeTo(null);
			ircRename.setVisible(true);

		} else if (jpLink == evt.getSource() | runJpLink == evt.getSource()) {
			normevio.JpCommandRunning("jp.normevio.setJpLink();");
		} else if (CheckViewNickListPanel == evt.getSource()) {
			// Applies the nick-list checkbox both to IrcCore's flag and to the visibility of the
			// current user panel.
			IrcCore.setNickView(getCheckViewNickListPanel());
			IrcCore.getUsrPanel().setVisible(getCheckViewNickListPanel());
		} else if (CheckLog == evt.getSource()) {
			IrcCore.setSaveLog(getLogState());
		} else if (CheckViewNorthPanel == evt.getSource()) {
			// The console setting is saved as "true" or "false", which init reads at the next
			// start.
			NorthPanel.setVisible(getCheckViewNorthPanel());
			IrcCore.setValues("OutConsoleView", String.valueOf(getCheckViewNorthPanel()));
			IrcCore.setPropertiesSave();
		} else if (version == evt.getSource()) {
			// The version command receives "jp." followed by the path that IrcCore reports.
			String strMyJpPath = "jp." + IrcCore.getMyJpPath();
			normevio.JpCommandRunning("jp.common.viewVersion('" + strMyJpPath+"');");
		} else if (addCharacter== evt.getSource()) {
			// Both character dialogs receive a copy of the current speaker names from getNameList.
			Vector vecNameListData = getNameList();

			Frame myFrame = IrcCore.getJDialogBaseFrame();

			CharacterAdd CharaDialog = new CharacterAdd(myFrame,vecNameListData);
			CharaDialog.setLocationRelativeTo(null);
			CharaDialog.setVisible(true);

		} else if (moveCharacter== evt.getSource()) {
			Vector vecNameListData = getNameList();

			Frame myFrame = IrcCore.getJDialogBaseFrame();

			CharacterMove CharaDialog = new CharacterMove(myFrame,vecNameListData);
			CharaDialog.setLocationRelativeTo(null);
			CharaDialog.setVisible(true);
		}

		// Run the plugin bound to the clicked plugin menu item
		for (int intPlugRoop = 0; intPlugRoop < vecPlugInJMenu.size(); intPlugRoop++) {

			// Matches by identity against the items setPlugin created. It logs the identifier and
			// runs "jp.<identifier>;".
			if (vecPlugInJMenu.get(intPlugRoop) == evt.getSource()) {
				String strUnitName = (String)hashPlugIn.get(vecPlugInJMenu.get(intPlugRoop));

				normevio.setLogPrint(this,"Jp Unit Action ["+strUnitName+"]");

				normevio.JpCommandRunning("jp." + strUnitName+";");
			}


		}

	}

	public void windowClosing(WindowEvent e) {
		close();
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Used by the Quit menu item and by window closing. It sends a part with a farewell message to
	 * the current room, empties the current nick list, hides this instance, and turns logging off
	 * before normevio.close().
	 */
	public void close() {
			IrcCore.Sender("part " + IrcCore.getMYROOM() + " お疲れ様でした。");
			clear();
			setVisible(false);

			setLogState(false);


			normevio.close();
			return;
		}


	/**
	 * Reads one character at a time into a 1024-character buffer and appends each full buffer,
	 * then appends the remaining i characters. For example, 2500 characters give two full appends
	 * and then 452. On IOException it returns false and leaves the text area unchanged.
	 */
	private boolean loadFile(File fp) {
		StringBuffer targetStr = new StringBuffer();
		try (FileReader fr = new FileReader(fp)) {

			char c[] = new char[1024];
			int i = 0;
			int intRead;

			while ((intRead = fr.read()) != -1) {
				c[i] = (char) intRead;
				i++;
				if (i >= 1024) {
					targetStr.append(c);
					i = 0;
				}
			}
			targetStr.append(c,0,i);
		} catch (IOException e) {
			return false;
		}

		IrcCore.getTextarea().setText(targetStr.toString());

		return true;
	}

	/**
	 * Returns false while no log file has been chosen through open or save. Otherwise it
	 * overwrites that file with the current text.
	 */
	public static boolean updateFile() {
		if (IrcCore.getNowFile() == null) {
			return false;
		}
		return saveFile(IrcCore.getNowFile());
	}

	/**
	 * Overwrites the file with the whole text of IrcCore's current text area. The writer is closed
	 * in finally. Both write and open failures return false.
	 */
	private static boolean saveFile(File fp) {
		try {
			FileWriter fw = new FileWriter(fp);

			try {
				fw.write(IrcCore.getTextarea().getText(), 0, IrcCore.getTextarea().getText().length());
			} catch (IOException e) {
				return false;
			} finally {
				fw.close();
			}

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static String harfToFull(String args) {
		String CngWord = " ";
		String AfterWord = "　";

		String CutData;
		boolean running = true;
		String RetString = "";

		while (running) {
			int iChk = args.indexOf(CngWord);
			if (iChk < 0) {
				RetString = RetString + args;
				running = false;
				break;
			} else {
				CutData = args.substring(0, iChk);
				RetString = RetString + CutData + AfterWord;
				args = args.substring(iChk + 1);
			}

		}
		return RetString;
	}

	/**
	 * Loads an image from the classpath relative to this class's package. It returns null if the
	 * lookup throws.
	 */
	public Image getImage(String tmpImagePath) {
		Image retImage = null;
		URL resourceURL = null;
		try {
			resourceURL = getClass().getResource(tmpImagePath);
			retImage = Toolkit.getDefaultToolkit().getImage(resourceURL);
		} catch (Exception e) {
		}
		return retImage;
	}

	/**
	 * StringTokenizer skips empty fields, so "A,,B" gives A and B, and null or "" gives an empty
	 * Vector.
	 */
	public static Vector getVecFromCsv(String GetNameList) {
		Vector vecNickNameList = new Vector();
		if (GetNameList == null) {
			GetNameList = "";
		}
		StringTokenizer aSt = new StringTokenizer(GetNameList, ",");
		while (aSt.hasMoreTokens()) {
			vecNickNameList.add(aSt.nextToken());
		}
		return vecNickNameList;
	}

}
