/*
 * A pay-server user: id, optional nickname and avatar, and a VIP flag.
 */
package paymodel

data class UserInfo(
    val id: String = "",
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val vip: Boolean = false
)
