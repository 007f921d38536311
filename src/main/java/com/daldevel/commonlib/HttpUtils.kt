/*
 * Declares a Retrofit API for login, push-id reporting, ad rewards, weather and a speed test, and
 * builds clients for it. getApiService pairs a lenient Gson JSON converter with a coroutine call
 * adapter, so every method returns a Deferred that the caller awaits for the parsed response. Each
 * call to getApiService builds a new Retrofit instance and proxy, and nothing is cached between
 * calls. Form-encoded POSTs send their parameters as body fields, while GETs put them in the query
 * string.
 */
package com.daldevel.commonlib

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class HttpUtils {
    interface ApiService {
        /**
         * 用户登录
         * @param aid 设备id
         * @param openid 微信openid
         * @param product product
         */
        @FormUrlEncoded
        @POST("/sign/login.php")
        fun login(
            @Field("aid") aid: String?,
            @Field("openid") openid: String?,
            @Field("product") product: String?): Deferred<LoginResponse>

        /**
         * 上报PushId
         * @param cp cp
         * @param aid 设备id
         * @param platform 华为为HW
         */
        @GET("/push/PushIdRpt.php")
        fun reportPushId(
            @Query("cp") cp: String?,
            @Query("push_id") push_id: String?,
            @Query("aid") aid: String,
            @Query("platform") platform: String?): Deferred<Any>

        /**
         * 获取广告任务的奖励
         */
        @GET("/sign/adconfig.php")
        fun getAdCoin(@Query("product") product: String?): Deferred<AdCoinResponse>

        /**
         * Reports that an ad task finished, sending form fields, and parses the reply with the
         * same AdCoinResponse type that getAdCoin uses.
         */
        @FormUrlEncoded
        @POST("/sign/adfinished.php")
        fun adFinish(
            @Field("aid") aid: String?,
        @Field("product") product: String?,
        @Field("type") type: String?): Deferred<AdCoinResponse>

        @GET("/get_weather.php")
        fun getWeatherAsync(): Deferred<WeatherResponse>

        /**
         * Sends the caller's RequestBody unchanged and returns the raw ResponseBody without
         * passing it through Gson.
         */
        @POST("/speedtest/upload.php")
        fun upload(@Body requestBody: RequestBody?): Deferred<ResponseBody>

        @GET("/speedtest/random4000x4000.jpg")
        fun download(): Deferred<ResponseBody>
    }

    companion object {

        /**
         * Every path starts with "/", so Retrofit resolves it against the host root and drops any
         * path segment in baseUrl.
         */
        fun getApiService(baseUrl: String = "http://adapi.cleaner.example:7701"): ApiService {
            val gson = GsonBuilder()
                .setLenient()
                .create()

            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
            return retrofit.create(ApiService::class.java)
        }
    }
}
