/*
 * Builds a new Retrofit client each time retrofitInstance is read, using the MyUser value stored
 * at that moment. Every request gets platform, version and JSON Accept headers, and only headers
 * are logged. When the stored user is an AuthModel, a bearer token header is added and any 401
 * response calls App.logout(). Because the user is read per build, callers must fetch a fresh
 * instance after login or logout to see the change.
 */
package gt.com.softlogic.expotraslados.apis

import gt.com.softlogic.expotraslados.App
import gt.com.softlogic.expotraslados.global.getBaseURL
import gt.com.softlogic.expotraslados.global.getValue
import gt.com.softlogic.expotraslados.models.AuthModel

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClientInstance {

    val retrofitInstance: Retrofit
        get() {

            val httpLoggingInterceptor = HttpLoggingInterceptor()
            //Bodies are not logged, they carry credentials and access tokens
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS

            val okHttpClientBuilder = OkHttpClient.Builder()

            //MyUser
            val myUser = getValue("MyUser")

            okHttpClientBuilder
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(jsonInterceptor())

            //Interceptor (Exists when user is still logged in)
            if (myUser is AuthModel) {
                // Interceptors run in the order added, so the token header is already on the
                // request when the 401 check runs.
                okHttpClientBuilder
                        .addInterceptor(accessTokenProvidingInterceptor(myUser)) //OAuth2 Interceptor
                        .addInterceptor(authorizationInterceptor())
            }

            return Retrofit.Builder()
                .baseUrl(getBaseURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .build()
        }

    private fun accessTokenProvidingInterceptor(myUser: AuthModel): Interceptor {

        return Interceptor {
            val original = it.request()
            // The token is taken from the AuthModel captured when the client was built, not
            // re-read per request.
            it.proceed(original.newBuilder().addHeader("Authorization", "Bearer " + myUser.access_token).build())
        }
    }

    private fun jsonInterceptor(): Interceptor {
        return Interceptor {
            val original = it.request()
            it.proceed(original.newBuilder()
                .addHeader("Platform", "android")
                .addHeader("Version", "3")
                .addHeader("Accept", "application/json")
                .build())
        }
    }

    private fun authorizationInterceptor(): Interceptor {
        return Interceptor {
            val original = it.request()
            val response = it.proceed(original)
            if (response.code == 401) {
                App.logout()
            }
            // After logging out, the 401 response is still returned, so the caller's own error
            // handling also runs.
            response
        }
    }
}
