package listener

/** What the chat's InputView tells its screen. */
interface OnInputViewStateChangeListener {
    fun onFirstAction()
    fun onSecondAction()
    fun onThirdAction()
    fun onFourthAction()
    fun onFifthAction()
    fun onSixthAction()
    fun onSeventhAction()
    fun onOfflineModeClick()

    /** A finished recording of [duration] seconds at [path]. */
    fun onVoiceRecorded(duration: Int, path: String)
    fun onExpandChanged(expanded: Boolean)
    fun onInputFocused()

    /** [text] is trimmed and not blank. */
    fun onSendText(text: String)
}
