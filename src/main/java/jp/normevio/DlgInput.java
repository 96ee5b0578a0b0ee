/*
 * The small one-line input window the dialogs below share: Enter or OK hands the trimmed text to
 * setInput and closes the window; an empty text is ignored, and a number that does not parse
 * keeps the window open.
 */
package jp.normevio;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

abstract class DlgInput extends JDialog implements ActionListener {

	JTextField InputText;
	JButton btnOk = new JButton("OK");

	DlgInput(Frame owner, String strTitle, String strText, boolean blnModal) {
		super(owner, strTitle, blnModal);
		InputText = new JTextField(strText, 24);
		InputText.addActionListener(this);
		btnOk.addActionListener(this);
		getContentPane().add(InputText, BorderLayout.CENTER);
		getContentPane().add(btnOk, BorderLayout.EAST);
		pack();
	}

	public void actionPerformed(ActionEvent evt) {
		String strInput = InputText.getText().trim();
		if (strInput.length() == 0) {
			return;
		}
		try {
			setInput(strInput);
			dispose();
		} catch (NumberFormatException e) {
			InputText.requestFocus();
		}
	}

	abstract void setInput(String strInput);
}
