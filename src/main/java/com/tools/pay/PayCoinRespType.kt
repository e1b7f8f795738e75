/*
 * Gson type token describing a BaseResponse whose data is Any.
 */
package com.tools.pay

import com.google.gson.reflect.TypeToken

import resp.BaseResponse

internal class PayCoinRespType : TypeToken<BaseResponse<Any>>()
