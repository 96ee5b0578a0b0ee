/*
 * Changes the nickname: sends NICK and saves it as nickname. Closing the window drops it.
 */
package jp.normevio;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class DlgRename extends DlgInput implements WindowListener {

	/**
	 * The field starts with the current nick. With blnModal false, the caller does not wait for
	 * the window to close.
	 */
	public DlgRename(Frame owner, String strNick, boolean blnModal) {
		super(owner, "ニックネームを変更する", strNick, blnModal);
	}

	void setInput(String strNick) {
		// Only the request is sent and the name stored. MyNick changes later, when the server
		// echoes NICK back to IrcCore.Receive.
		IrcCore.Sender("NICK " + strNick);
		IrcCore.setValues("nickname", strNick);
		IrcCore.setPropertiesSave();
	}

	public void windowClosing(WindowEvent e) {
		dispose();
	}
	public void windowOpened(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
}
