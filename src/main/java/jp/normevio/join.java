/*
 * Joins a channel: sends JOIN and saves the name as CannelName.
 */
package jp.normevio;

import java.awt.Frame;

class join extends DlgInput {

	public join(Frame owner, String strChannel) {
		super(owner, "チャンネルに入る", strChannel, true);
	}

	void setInput(String strChannel) {
		IrcCore.Sender("JOIN " + strChannel);
		IrcCore.setValues("CannelName", strChannel);
		IrcCore.setPropertiesSave();
	}
}
