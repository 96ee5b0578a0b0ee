/*
 * Shows an IRC connection settings window where the user picks a server, port, nickname and
 * optional server password, with fields prefilled from IrcCore values. The frame listens to its
 * own controls and window events, so actionPerformed tells events apart by action command or event
 * source. Picking a server reloads the keys stored under that server name ("port.<server>" and so
 * on) and shows or hides the password row. Connecting saves both the general and the per-server
 * keys, hides the window and passes the server name to normevio.JpCommandRunning, while Exit or
 * closing the window disposes it and calls normevio.close().
 */
package jp.normevio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

class ServLogin2 extends JFrame implements ActionListener, WindowListener {
	//オプション用ダイアログ
	JComboBox ServerText;   
	JTextField PortText;
	JTextField NickText;	                    //ニックネーム
	JButton btnLogon;
	JButton exit;
	//サーバーパスワード
	JCheckBox chkPass       = null;
	/**
	 * Shown only while a password is in use; its text is saved on connect whether or not it is
	 * visible.
	 */
	JTextField txtPass;
	JLabel lblPass;

	public ServLogin2(){
		setIconImage(IrcCore.getTakeLogoImage());           //タイトルバー画像設定（共通）
		addWindowListener(this);
		setTitle("IRC接続設定");
		setResizable(false);
		getContentPane().setLayout(new FlowLayout());
		setBounds(0,0,350,220);
		//メニュー
		JMenuBar menuBar = new JMenuBar();
		//メニューボーダー非表示
		menuBar.setBorderPainted(false);
		// The menu has an empty title and only carries accelerator items, so Ctrl+Alt+N sends the
		// "NaviGate" command.
		JMenu menu = new JMenu("");  //ボタンの名前 
		menuBar.add(menu);
		menuBar.setVisible(true);
		
		JMenuItem itmNG = new JMenuItem("NaviGate");    
		itmNG.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		itmNG.addActionListener(this);
		itmNG.setVisible(true);
		itmNG.setActionCommand("NaviGate");
		menu.add(itmNG); 
		
		JMenuItem itmFtp = new JMenuItem("TakeFtp");
		itmFtp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		itmFtp.addActionListener(this);
		itmFtp.setVisible(false);
		itmFtp.setActionCommand("TakeFtp");
		menu.add(itmFtp); 

		setJMenuBar(menuBar);
		
		JPanel DialogJPanel= new JPanel();       //接続用ウィンドウ全体
		
		JPanel InputJPanel= new JPanel();      //入力箇所のみ
		InputJPanel.setLayout(new GridLayout(5,1));
		DialogJPanel.setLayout(new BorderLayout());
		JLabel mesg1 = new JLabel("接続情報を設定してください", 0);
		//１行目   サーバ名
		JPanel ServerJPanel= new JPanel();
		JLabel ServerJLabel = new JLabel("サーバ名　　", 0);
		//設定値より取得.
		String strServ = IrcCore.getValues("server"); 
		// The combo's items come from the "server" setting, split by diap.getVecFromCsv.
		Vector vecServ = diap.getVecFromCsv(strServ);
		ServerText = new JComboBox(vecServ);
		ServerText.setEditable(true);
		ServerText.addActionListener(this);
		
		ServerJPanel.setLayout(new BorderLayout());
		ServerJPanel.add(ServerJLabel,"West");
		ServerJPanel.add(ServerText,"Center");
		InputJPanel.add(ServerJPanel);
		 
		//２行目　ポート番号
		JPanel PortJPanel= new JPanel();
		JLabel PortJLabel = new JLabel("ポート番号　", 0);
		// If "port" is unset, String.valueOf gives the text "null", which the next check replaces
		// with 6666.
		PortText = new JTextField(String.valueOf(IrcCore.getValues("port")));
		if(IrcCore.getValues("port")==null){
		   PortText.setText("6666");   
		}
		PortJPanel.setLayout(new BorderLayout());
		PortJPanel.add(PortJLabel,"West");
		PortJPanel.add(PortText,"Center");				
		InputJPanel.add(PortJPanel);
		
		//３行目   ニックネーム
		JPanel NickJPanel= new JPanel();
		JLabel NickJLabel = new JLabel("ニックネーム", 0);
		NickText = new JTextField(IrcCore.getValues("nickname"));
		NickText.addActionListener(this);
		NickJPanel.setLayout(new BorderLayout());
		NickJPanel.add(NickJLabel,"West");
		NickJPanel.add(NickText,"Center");
		InputJPanel.add(NickJPanel);
		
		//パスワード
		boolean blnPass = false;
		// The per-server password for the selected item (the first list entry at startup) decides
		// whether the checkbox starts checked; a stored text of "null" or "" counts as no
		// password.
		String strServer = (String)ServerText.getSelectedItem();
		String strPassword = IrcCore.getValues("password." + strServer);
		if(strPassword != null 
			&& !"null".equals(strPassword)
			&& strPassword.length() > 0){
			//パスワード有
			blnPass = true;
		}

		//パスワード設定チェック部
		JPanel pnlPassCheck = new JPanel();
		JLabel lblPassCheck = new JLabel("サーバパスワードを使う", 0);
		pnlPassCheck.setLayout(new BorderLayout());
		chkPass = new JCheckBox();
		chkPass.addActionListener(this);
		chkPass.setSelected(blnPass);
		pnlPassCheck.add(lblPassCheck,"West");
		pnlPassCheck.add(chkPass,"Center");
		InputJPanel.add(pnlPassCheck);
		
		//パスワード入力部
		JPanel pnlPass = new JPanel();
		lblPass = new JLabel("サーバパスワード", 0);
		pnlPass.setLayout(new BorderLayout());
		// The field text, like its visibility, follows the per-server key checked above.
		txtPass = new JTextField(blnPass ? strPassword : "");
		txtPass.addActionListener(this);
		lblPass.setVisible(blnPass);
		txtPass.setVisible(blnPass);
		pnlPass.add(lblPass,"West");
		pnlPass.add(txtPass,"Center");
		InputJPanel.add(pnlPass);
		
		// Inputs go South and buttons North, so the message and buttons sit above the fields.
		DialogJPanel.add(InputJPanel,"South");
		JPanel ButtonJPanel= new JPanel();   //ボタン

		btnLogon = new JButton("接続");
		btnLogon.addActionListener(this);
		exit     = new JButton("終了");
		exit.addActionListener(this);
		ButtonJPanel.add(mesg1);
		ButtonJPanel.add(btnLogon);
		ButtonJPanel.add(exit);		
		DialogJPanel.add(ButtonJPanel,"North");

		getContentPane().add(DialogJPanel);
	}

	public void actionPerformed(ActionEvent evt) {  //ボタンアクション
	    String action = evt.getActionCommand();
	    if(action.equals("NaviGate")) {
	    	normevio.JpCommandRunning("jp.common.navigate.show();");
	    }
		// Pressing Enter in the nickname field connects just as the button does; the
		// non-short-circuit | only evaluates both comparisons.
		if(btnLogon == evt.getSource() | NickText == evt.getSource()){
			try{
				String strServer = (String)ServerText.getSelectedItem();
				String strPort = PortText.getText();
				// A non-numeric port throws here, before any setValues call, so nothing is saved
				// and the catch restores the stored port.
				int intPort = Integer.valueOf(strPort).intValue();
				String strNick = NickText.getText();
				String strPass = txtPass.getText();
				IrcCore.setValues("port",String.valueOf(intPort));
				IrcCore.setValues("nickname",strNick);
				IrcCore.setValues("password",strPass);
				IrcCore.setValues("port." + strServer, String.valueOf(intPort));
				IrcCore.setValues("nickname." + strServer, strNick);
				IrcCore.setValues("password." + strServer, strPass);
				setVisible(false);

				String strJPCom;
				// For server "abc" this builds jp.normevio.setString('NetConnection','abc');. The
				// server text is quoted, so a ' or \ in it stays part of the name.
				strJPCom = "jp.normevio.setString('NetConnection'" +
						   ",'" + normevio.quote(strServer) + "');";
				normevio.JpCommandRunning(strJPCom);
			}catch(Exception e){
				PortText.setText(String.valueOf(IrcCore.getValues("port")));
			}
		}else if(ServerText == evt.getSource()){	
			String strServer = (String)ServerText.getSelectedItem();
			String strPort = IrcCore.getValues("port." + strServer);
			if(strPort != null	&& !"null".equals(strPort)){
				PortText.setText(strPort);
			}
			String strNickName = IrcCore.getValues("nickname." + strServer);
			if(strNickName != null	&& !"null".equals(strNickName)){
				NickText.setText(strNickName);
			}
			
			String strPassword = IrcCore.getValues("password." +strServer);
			if(strPassword != null && !"null".equals(strPassword)){
				txtPass.setText(strPassword);				
			}else{
				txtPass.setText("");
			}
			
			//サーバ選択のタイミングで可視化制御.
			boolean blnPass = false;
			if(strPassword != null 
				&& !"null".equals(strPassword)
				&& strPassword.length() > 0){
				//パスワード有
				blnPass = true;
			}
			lblPass.setVisible(blnPass);
			txtPass.setVisible(blnPass);			
			chkPass.setSelected(blnPass);
		}
		else if(chkPass == evt.getSource()){
			lblPass.setVisible(chkPass.isSelected());
			txtPass.setVisible(chkPass.isSelected());
			// Toggling the box either way clears the field, so an unchecked box leads to an empty
			// password being saved on connect.
			txtPass.setText("");
		}
		else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
			normevio.close();
		}
	}
	/**
	 * Closing from the title bar runs the same shutdown as the Exit button.
	 */
	public void windowClosing(WindowEvent e) {            //アプリケーションを終了する
		setVisible(false);
		dispose();
		normevio.close();
	}
	/**
	 * The remaining WindowListener methods are required by the interface and do nothing.
	 */
	public void windowOpened(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}

}
