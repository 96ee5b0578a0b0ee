/*
 * Reorders or removes TRPG character names; each change is saved at once.
 */
package jp.normevio;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class CharacterMove extends JDialog implements ActionListener {

	Vector vecNames;
	JList NameList;
	JButton btnUp = new JButton("上へ");
	JButton btnDown = new JButton("下へ");
	JButton btnRemove = new JButton("削除");

	/**
	 * The JList reads vecNames, which is the caller's own Vector, so the moves below change the
	 * caller's list too.
	 */
	public CharacterMove(Frame owner, Vector vecNameList) {
		super(owner, "キャラクター名移動", true);
		vecNames = vecNameList;
		NameList = new JList(vecNames);
		JPanel ButtonPanel = new JPanel(new GridLayout(3, 1));
		for (JButton button : new JButton[] { btnUp, btnDown, btnRemove }) {
			button.addActionListener(this);
			ButtonPanel.add(button);
		}
		getContentPane().add(new JScrollPane(NameList), BorderLayout.CENTER);
		getContentPane().add(ButtonPanel, BorderLayout.EAST);
		pack();
	}

	public void actionPerformed(ActionEvent evt) {
		int intIndex = NameList.getSelectedIndex();
		// Up targets the slot above and Down the slot below. For Remove, intTo is only used to
		// pick the next selection.
		int intTo = evt.getSource() == btnUp ? intIndex - 1 : intIndex + 1;
		// A move past either end is ignored. Remove only needs some row to be selected.
		if (intIndex == -1 || (evt.getSource() != btnRemove && (intTo < 0 || intTo >= vecNames.size()))) {
			return;
		}
		Object name = vecNames.remove(intIndex);
		if (evt.getSource() != btnRemove) {
			vecNames.add(intTo, name);
		}
		NameList.setListData(vecNames);
		// After a Remove, intTo is one past the removed slot. When that slot is past the end,
		// JList selects nothing, so a following Up or Down does nothing.
		NameList.setSelectedIndex(intTo);
		setNames(vecNames);
	}

	//CaracterName に保存し、名前の一覧を合わせる
	static void setNames(Vector vecNameList) {
		// This works only when every entry is a String, since String.join needs text.
		IrcCore.setValues("CaracterName", String.join(",", vecNameList));
		IrcCore.setPropertiesSave();
		diap.setNewNameList(vecNameList);
	}
}
