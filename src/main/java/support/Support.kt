package support

/** The Honor channel's login callback: the pay server's login listener. */
typealias LoginCallback = api.LoginListener

object PayStats {
    fun log(event: String) = l6.LogText.track(event)
}
