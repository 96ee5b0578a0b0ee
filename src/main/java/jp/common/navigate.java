/*
 * NaviGate: a small window that runs one typed command through normevio.JpCommandRunning.
 */
package jp.common;

import javax.swing.JDialog;
import javax.swing.JTextField;

import jp.normevio.normevio;

public class navigate {

	public static void show() {
		JDialog dialog = new JDialog();
		dialog.setTitle("NaviGate");
		JTextField command = new JTextField(30);
		command.addActionListener(e -> {
			normevio.JpCommandRunning(command.getText());
			dialog.dispose();
		});
		dialog.add(command);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
}
