/*
 * Sends one raw IRC line as typed.
 */
package jp.normevio;

import java.awt.Frame;

class DlgRunIrcCommand extends DlgInput {

	public DlgRunIrcCommand(Frame owner) {
		super(owner, "IRCコマンド直接実行", "", true);
	}

	void setInput(String strCommand) {
		normevio.setRunIrcCommand(strCommand);
	}
}
