/*
 * Mutable holder for an access token, numeric id, active_until value and avatar, defaulting to
 * empty strings and zeros.
 */
package gt.com.softlogic.expotraslados.models

class AuthModel {
    var access_token: String = ""
    var id: Int = 0
    var active_until: Long = 0
    var avatar: String = ""
}
