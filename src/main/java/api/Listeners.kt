package api

/** Failure side shared by the WeChat login listeners. */
interface IWXAPIListener {
    fun onFail(code: Int, errorCode: String, msg: String)
}

/** Takes the WeChat auth code itself instead of signing in with it. */
interface CodeLoginListener : IWXAPIListener {
    fun onCodeReceived(code: String)
}
