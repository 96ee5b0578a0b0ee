/*
 * Edits and saves the host (JpHost) and port (JpPort) sent with the direct-link request.
 */
package jp.normevio;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JTextField;

class JpSetting extends DlgInput {

	JTextField PortText = new JTextField(IrcCore.getValues("JpPort"), 6);

	public JpSetting(Frame owner) {
		super(owner, "直接接続設定変更", IrcCore.getValues("JpHost"), true);
		getContentPane().add(PortText, BorderLayout.SOUTH);
		pack();
	}

	void setInput(String strHost) {
		int intPort = Integer.parseInt(PortText.getText().trim());
		IrcCore.setValues("JpHost", strHost);
		IrcCore.setValues("JpPort", String.valueOf(intPort));
		IrcCore.setPropertiesSave();
	}
}
