/*
 * Parses a JSON string into an object and copies its "id" and "contenedor" entries into fields
 * once, at construction.
 */
package gt.com.softlogic.expotraslados.models

import org.json.JSONObject

class Document(json: String) : JSONObject(json) {
    /**
     * optString yields an empty string when the key is absent, and later put calls do not update
     * these fields.
     */
    val id = this.optString("id")
    val container = this.optString("contenedor")
}
