package app.network

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one Retrofit client (Gson) that creates the backend services.
 *
 * The setting [SERVER_SETTING] (a system property, e.g. `-Dalsavik.server=http://127.0.0.1:8080`)
 * points the base URL and the backend's absolute URLs (call.service.example, api.voicechat.example,
 * ipapi.co) at another server: their scheme, host and port are replaced, the path stays. Unset,
 * every call goes where the code names it. The image loader's URLs follow the same setting.
 */
object RetrofitClient {
    const val BASE_URL = "https://call.sampleapp.example/api/v1/"
    const val SERVER_SETTING = "alsavik.server"
    private val HOSTS = setOf("call.sampleapp.example", "call.service.example", "api.voicechat.example", "ipapi.co")

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain -> chain.proceed(chain.request().let { it.newBuilder().url(resolve(it.url)).build() }) }
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    /** [url] pointed at the [SERVER_SETTING] server when it is one of the backend's hosts. */
    fun resolve(url: HttpUrl): HttpUrl {
        val server = System.getProperty(SERVER_SETTING)
        if (server.isNullOrEmpty() || url.host !in HOSTS) return url
        val target = server.toHttpUrl()
        return url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
    }

    /** The same for a URL string; anything that isn't an http(s) URL stays as it is. */
    fun resolve(url: String?): String? = url?.toHttpUrlOrNull()?.let { resolve(it).toString() } ?: url
}
