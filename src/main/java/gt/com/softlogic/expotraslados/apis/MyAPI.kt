/*
 * Declares the Retrofit endpoints: a form-encoded token request returning an AuthModel, and two
 * PATCH calls addressed by an id path segment.
 */
package gt.com.softlogic.expotraslados.apis

import gt.com.softlogic.expotraslados.models.AuthModel
import gt.com.softlogic.expotraslados.models.ResponseModel

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface MyAPI {

    @FormUrlEncoded
    @POST("/oauth/token")
    fun login(@FieldMap params: HashMap<String, Any>) : Call<AuthModel>

    @PATCH("/api/v2/contenedores/vacios/solicitudtraslado/{id}")
    fun transferred(@Path("id") strID: String) : Call<ResponseModel>

    /**
     * Unlike the paths above, this one has no leading slash, so Retrofit resolves it relative to
     * the base URL's path, not the host root.
     */
    @FormUrlEncoded
    @PATCH("api/v2/contenedores/vacios/solicitudtrasladodetalles/{id}")
    fun transfer(@Path("id") strID: String, @FieldMap params: HashMap<String, Any>) : Call<String>

}
