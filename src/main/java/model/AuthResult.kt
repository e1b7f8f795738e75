package model

/**
 * The account the pay server signed in: its token (sent back in the "token" header) and id.
 */
data class AuthResult(val token: String? = null, val userId: String? = null)
