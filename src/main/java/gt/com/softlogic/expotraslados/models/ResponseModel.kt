/*
 * Mutable holder for a single message string, which is empty by default.
 */
package gt.com.softlogic.expotraslados.models

class ResponseModel {
    var message: String = ""
}
