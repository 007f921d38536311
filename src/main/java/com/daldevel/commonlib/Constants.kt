/*
 * Holds advertising placement ids, feed ids and platform credentials as mutable properties of a
 * singleton object, chosen per build flavor. The property initializers run first; then, when
 * BuildConfig.FLAVOR matches one of the six listed names, the init block reassigns all thirty
 * properties. Kotlin initializes an object lazily, so the first read of any property, such as
 * Constants.TT_ID in CleanApplication.onCreate, runs the whole when block before the value is
 * returned. Every property is a var, so any caller can reassign it after initialization.
 */
package com.daldevel.commonlib

object Constants {
    /**
     * Eleven placement ids, and every flavor branch in init sets all eleven. A field added here
     * must also be added to each branch, or it keeps its initializer value in every flavor.
     */
    var SPLASH_POSID = "" // 开屏
    var WIFI_POSID = ""
    var LOCK_SCREEN_POSID = ""
    var REWORD_VIDEO_POSID = "" // 激励视频
    var CLEAN_FINISH_POSID = "" // 小广告
    var CLEAN_HOME_POSID = "" // 清理主页面
    var VIDEO_SCAN_POSID = ""
    var WEB_COIN_POSID = "" // 网赚
    var CLEAN_FINISH_VIDEO_POSID = ""  // 清理完成激励视频广告
    var EXIT_POSID = "" // 物理返回
    var CLEAN_FINISH_FULL_VIDEO_POSID = ""   // 清理完成全屏视频广告

    /**
     * Thirteen ids (the *_YD fields plus VIDEO_RED_PACK and GAME_CENTER), all set in every branch.
     * FIX_BALL_YD and BALL_YD are separate fields with different values, for example YD00192 and
     * YD00189 for cleanMasterBY.
     */
    var FIX_BALL_YD = "" // 悬浮球
    var UNLOCK_SCREEN_YD = "" // 息屏
    var LOCK_SCREEN_YD = "" // 锁屏
    var BALL_YD = "" // 悬浮球
    var FLOWS_YD = "" // 流量页
    var LOGIN_YD = "" // 登录页
    var EXIT_YD = "" // 退出弹窗
    var VIDEO_RED_PACK = "" // 视频红包
    var QIANDAO_YD = "" // 签到信息流
    var NOTIFY_BAR_YD = "" // 常驻消息栏
    var CLEAN_FINISH_FULL_VIDEO_YD = "" // 清理完毕全屏视频广告
    var WIFI_YD = "" // wifi红包
    var GAME_CENTER = ""  // 游戏中心
    /**
     * WX_APP_ID and WX_APP_SECRET get the same value in all six branches. PRODUCT is 949 in five
     * branches and 1087 only in cleanKing.
     */
    var WX_APP_ID = ""
    var WX_APP_SECRET = ""
    var PRODUCT = ""
    /**
     * 头条广告id
     */
    var TT_ID = "YOUR_TT_APP_ID"
    /**
     *   广点通广告id
     */
    var GDT_ID = ""
    /**
     *   头条广告名称
     */
    var TT_ID_NAME = "test"

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * after every declaration; placed above them, the initializers would overwrite the flavor
     * values. The when compares flavor names exactly and has no else branch, so an unlisted flavor
     * raises no error and keeps the initializer values.
     */
    init {
        // 按渠道配置广告位和各平台参数
        when (BuildConfig.FLAVOR) {
            "cleanMasterBY" -> {
                // The three cleanMaster flavors take consecutive placement runs: cleanMasterBY
                // uses POS00295 to POS00305, cleanMasterBF POS00306 to POS00316 and cleanMasterBG
                // POS00317 to POS00327. Their first twelve YD ids count down, here from YD00192 to
                // YD00181.
                SPLASH_POSID = "POS00295"
                WIFI_POSID = "POS00296"
                LOCK_SCREEN_POSID = "POS00297"
                REWORD_VIDEO_POSID = "POS00298"
                CLEAN_FINISH_POSID = "POS00299"
                CLEAN_HOME_POSID = "POS00300"
                VIDEO_SCAN_POSID = "POS00301"
                WEB_COIN_POSID = "POS00302"
                CLEAN_FINISH_VIDEO_POSID = "POS00303"
                EXIT_POSID = "POS00304"
                CLEAN_FINISH_FULL_VIDEO_POSID = "POS00305"

                FIX_BALL_YD = "YD00192"
                UNLOCK_SCREEN_YD = "YD00191"
                LOCK_SCREEN_YD = "YD00190"
                BALL_YD = "YD00189"
                FLOWS_YD = "YD00188"
                LOGIN_YD = "YD00187"
                EXIT_YD = "YD00186"
                VIDEO_RED_PACK = "YD00185"
                QIANDAO_YD = "YD00184"//信息流
                NOTIFY_BAR_YD = "YD00183"
                CLEAN_FINISH_FULL_VIDEO_YD = "YD00182"
                WIFI_YD = "YD00181"
                GAME_CENTER = "YD00001"

                WX_APP_ID = "YOUR_WX_APP_ID"
                WX_APP_SECRET = "YOUR_WX_APP_SECRET"
                PRODUCT = "949"
                TT_ID = "YOUR_TT_APP_ID"
                GDT_ID = "YOUR_GDT_APP_ID"
                // All three cleanMaster branches share this name, PRODUCT 949 and GAME_CENTER
                // YD00001; only their placement and feed ids differ.
                TT_ID_NAME = "清理大师"
            }

            "cleanMasterBF" -> {
                // Continues straight after cleanMasterBY: POS00306 follows POS00305, and YD00204
                // down to YD00193 sits just above cleanMasterBY's range.
                SPLASH_POSID = "POS00306"
                WIFI_POSID = "POS00307"
                LOCK_SCREEN_POSID = "POS00308"
                REWORD_VIDEO_POSID = "POS00309"
                CLEAN_FINISH_POSID = "POS00310"
                CLEAN_HOME_POSID = "POS00311"
                VIDEO_SCAN_POSID = "POS00312"
                WEB_COIN_POSID = "POS00313"
                CLEAN_FINISH_VIDEO_POSID = "POS00314"
                EXIT_POSID = "POS00315"
                CLEAN_FINISH_FULL_VIDEO_POSID = "POS00316"

                FIX_BALL_YD = "YD00204"
                UNLOCK_SCREEN_YD = "YD00203"
                LOCK_SCREEN_YD = "YD00202"
                BALL_YD = "YD00201"
                FLOWS_YD = "YD00200"
                LOGIN_YD = "YD00199"
                EXIT_YD = "YD00198"
                VIDEO_RED_PACK = "YD00197"
                QIANDAO_YD = "YD00196"//信息流
                NOTIFY_BAR_YD = "YD00195"
                CLEAN_FINISH_FULL_VIDEO_YD = "YD00194"
                WIFI_YD = "YD00193"
                GAME_CENTER = "YD00001"

                WX_APP_ID = "YOUR_WX_APP_ID"
                WX_APP_SECRET = "YOUR_WX_APP_SECRET"
                PRODUCT = "949"
                TT_ID = "YOUR_TT_APP_ID"
                GDT_ID = "YOUR_GDT_APP_ID"
                TT_ID_NAME = "清理大师"
            }

            "cleanMasterBG" -> {
                // Continues after cleanMasterBF, with POS00317 to POS00327 and YD00216 down to
                // YD00205.
                SPLASH_POSID = "POS00317"
                WIFI_POSID = "POS00318"
                LOCK_SCREEN_POSID = "POS00319"
                REWORD_VIDEO_POSID = "POS00320"
                CLEAN_FINISH_POSID = "POS00321"
                CLEAN_HOME_POSID = "POS00322"
                VIDEO_SCAN_POSID = "POS00323"
                WEB_COIN_POSID = "POS00324"
                CLEAN_FINISH_VIDEO_POSID = "POS00325"
                EXIT_POSID = "POS00326"
                CLEAN_FINISH_FULL_VIDEO_POSID = "POS00327"

                FIX_BALL_YD = "YD00216"
                UNLOCK_SCREEN_YD = "YD00215"
                LOCK_SCREEN_YD = "YD00214"
                BALL_YD = "YD00213"
                FLOWS_YD = "YD00212"
                LOGIN_YD = "YD00211"
                EXIT_YD = "YD00210"
                VIDEO_RED_PACK = "YD00209"
                QIANDAO_YD = "YD00208"//信息流
                NOTIFY_BAR_YD = "YD00207"
                CLEAN_FINISH_FULL_VIDEO_YD = "YD00206"
                WIFI_YD = "YD00205"
                GAME_CENTER = "YD00001"

                WX_APP_ID = "YOUR_WX_APP_ID"
                WX_APP_SECRET = "YOUR_WX_APP_SECRET"
                PRODUCT = "949"
                TT_ID = "YOUR_TT_APP_ID"
                GDT_ID = "YOUR_GDT_APP_ID"
                TT_ID_NAME = "清理大师"
            }

            "cleanHippo" -> {
                // cleanHippo's ids do not form one run (POS00133 is followed by POS00271, for
                // example), so each value has to be set on its own rather than derived from an
                // offset.
                SPLASH_POSID = "POS00055"
                WIFI_POSID = "POS00086"
                LOCK_SCREEN_POSID = "POS00087"
                REWORD_VIDEO_POSID = "POS00129"
                CLEAN_FINISH_POSID = "POS00130"
                CLEAN_HOME_POSID = "POS00131"
                VIDEO_SCAN_POSID = "POS00132"
                WEB_COIN_POSID = "POS00133"
                CLEAN_FINISH_VIDEO_POSID = "POS00271"
                EXIT_POSID = "POS00272"
                CLEAN_FINISH_FULL_VIDEO_POSID = "POS00293"

                FIX_BALL_YD = "YD00152"
                UNLOCK_SCREEN_YD = "YD00153"
                LOCK_SCREEN_YD = "YD00154"
                BALL_YD = "YD00155"
                FLOWS_YD = "YD00156"
                LOGIN_YD = "YD00170"
                EXIT_YD = "YD00171"
                VIDEO_RED_PACK = "YD00172"
                QIANDAO_YD = "YD00173"//信息流
                NOTIFY_BAR_YD = "YD00175"
                CLEAN_FINISH_FULL_VIDEO_YD = "YD00178"
                WIFI_YD = "YD00180"
                GAME_CENTER = "YD00001"

                WX_APP_ID = "YOUR_WX_APP_ID"
                WX_APP_SECRET = "YOUR_WX_APP_SECRET"
                PRODUCT = "949"
                TT_ID = "YOUR_TT_APP_ID"
                GDT_ID = "YOUR_GDT_APP_ID"
                // TT_ID_NAME is the only text that tells this flavor apart in the initSdks call,
                // since TT_ID and GDT_ID match the other branches.
                TT_ID_NAME = "河马clean"
            }

            "cleanKing" -> {
                // cleanKing is the only flavor whose GAME_CENTER (YD00098) and PRODUCT (1087)
                // differ from the other five.
                SPLASH_POSID = "POS00226"
                WIFI_POSID = "POS00215"
                LOCK_SCREEN_POSID = "POS00227"
                REWORD_VIDEO_POSID = "POS00213"
                CLEAN_FINISH_POSID = "POS00262"
                CLEAN_HOME_POSID = "POS00263"
                VIDEO_SCAN_POSID = "POS00264"
                WEB_COIN_POSID = "POS00229"
                CLEAN_FINISH_VIDEO_POSID = "POS00214"
                EXIT_POSID = "POS00230"
                CLEAN_FINISH_FULL_VIDEO_POSID = "POS00292"

                FIX_BALL_YD = "YD00168"
                UNLOCK_SCREEN_YD = "YD00149"
                LOCK_SCREEN_YD = "YD00082"
                BALL_YD = "YD00148"
                FLOWS_YD = "YD00096"
                LOGIN_YD = "YD00078"
                EXIT_YD = "YD00100"
                VIDEO_RED_PACK = "YD00102"
                QIANDAO_YD = "YD00165"//信息流
                NOTIFY_BAR_YD = "YD00174"
                CLEAN_FINISH_FULL_VIDEO_YD = "YD00177"
                WIFI_YD = "YD00179"
                GAME_CENTER = "YD00098"

                WX_APP_ID = "YOUR_WX_APP_ID"
                WX_APP_SECRET = "YOUR_WX_APP_SECRET"
                PRODUCT = "1087"
                TT_ID = "YOUR_TT_APP_ID"
                GDT_ID = "YOUR_GDT_APP_ID"
                TT_ID_NAME = "清理大王"
            }

            "cleanDaily" -> {
                // Like cleanHippo and cleanKing, cleanDaily has scattered ids, and none of its POS
                // ids appears in another branch.
                SPLASH_POSID = "POS00175"
                WIFI_POSID = "POS00248"
                LOCK_SCREEN_POSID = "POS00176"
                REWORD_VIDEO_POSID = "POS00107"
                CLEAN_FINISH_POSID = "POS00194"
                CLEAN_HOME_POSID = "POS00250"
                VIDEO_SCAN_POSID = "POS00261"
                WEB_COIN_POSID = "POS00265"
                CLEAN_FINISH_VIDEO_POSID = "POS00288"
                EXIT_POSID = "POS00249"
                CLEAN_FINISH_FULL_VIDEO_POSID = "POS00291"

                FIX_BALL_YD = "YD00076"
                UNLOCK_SCREEN_YD = "YD00106"
                LOCK_SCREEN_YD = "YD00005"
                BALL_YD = "YD00108"
                FLOWS_YD = "YD00019"
                LOGIN_YD = "YD00151"
                EXIT_YD = "YD00118"
                VIDEO_RED_PACK = "YD00002"
                QIANDAO_YD = "YD00150"//信息流
                NOTIFY_BAR_YD = "YD00009"
                CLEAN_FINISH_FULL_VIDEO_YD = "YD00176"
                WIFI_YD = "YD00048"
                GAME_CENTER = "YD00001"

                WX_APP_ID = "YOUR_WX_APP_ID"
                WX_APP_SECRET = "YOUR_WX_APP_SECRET"
                PRODUCT = "949"
                TT_ID = "YOUR_TT_APP_ID"
                GDT_ID = "YOUR_GDT_APP_ID"
                TT_ID_NAME = "每日清理"
            }
        }
    }
}
