package com.torrelia.weiqi.ui.login

import com.torrelia.weiqi.http.api.login.SplashAdApi
import com.google.gson.reflect.TypeToken

/**
 *    desc   : 开屏广告列表的类型
 */
internal class AdBeanListType : TypeToken<ArrayList<SplashAdApi.Bean?>?>()
