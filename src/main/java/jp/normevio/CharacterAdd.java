/*
 * Adds a TRPG character name to the name list.
 */
package jp.normevio;

import java.awt.Frame;
import java.util.Vector;

class CharacterAdd extends DlgInput {

	Vector vecNames;

	public CharacterAdd(Frame owner, Vector vecNameList) {
		super(owner, "キャラクター名追加", "", true);
		vecNames = vecNameList;
	}

	void setInput(String strName) {
		vecNames.add(strName);
		CharacterMove.setNames(vecNames);
	}
}
