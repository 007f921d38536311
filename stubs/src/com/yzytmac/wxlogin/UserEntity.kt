// Stand-in for the WeChat sign-in library (com.yzytmac.wxlogin): the signed-in user's profile.
package com.yzytmac.wxlogin

data class UserEntity(
    val nickname: String?,
    val headimgurl: String?,
    val openid: String?,
    val sex: String?,
    val city: String?
)
