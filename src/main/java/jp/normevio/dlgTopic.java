/*
 * Sets the current room's topic.
 */
package jp.normevio;

class dlgTopic extends DlgInput {

	public dlgTopic(IrcCore irc) {
		super(IrcCore.getJDialogBaseFrame(), "トピックを設定", "", true);
	}

	void setInput(String strTopic) {
		// The topic goes after " :" as the trailing parameter, so it may contain spaces.
		IrcCore.Sender("TOPIC " + IrcCore.getMYROOM() + " :" + strTopic);
	}
}
