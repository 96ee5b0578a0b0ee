/*
 * Gives operator rights: pick a nick of the current room and send MODE <room> +o <nick>.
 */
package jp.normevio;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;

class OperatorAlienation extends JDialog implements ActionListener {

	JComboBox NickCombo = new JComboBox();
	JButton btnOk = new JButton("OK");

	public OperatorAlienation(IrcCore irc, DefaultListModel NickListmodel, JList NickList) {
		super(IrcCore.getJDialogBaseFrame(), "オペレータ権限(+o)配布", true);
		// The nicks go into the combo in model order, so the list's selected index picks the same
		// nick here.
		for (int i = 0; NickListmodel != null && i < NickListmodel.size(); i++) {
			NickCombo.addItem(NickListmodel.get(i));
		}
		if (NickList != null && NickList.getSelectedIndex() != -1) {
			NickCombo.setSelectedIndex(NickList.getSelectedIndex());
		}
		btnOk.addActionListener(this);
		getContentPane().add(NickCombo, BorderLayout.CENTER);
		getContentPane().add(btnOk, BorderLayout.EAST);
		pack();
	}

	public void actionPerformed(ActionEvent evt) {
		String strNick = (String) NickCombo.getSelectedItem();
		if (strNick == null) {
			return;
		}
		// An operator shows as "@nick". The "@" is stripped so MODE gets the bare nick.
		if (strNick.indexOf("@") == 0) {
			strNick = strNick.substring(1);
		}
		// The mode goes to the current room at the time of the click, not the room the list came
		// from.
		IrcCore.Sender("MODE " + IrcCore.getMYROOM() + " +o " + strNick);
		dispose();
	}
}
