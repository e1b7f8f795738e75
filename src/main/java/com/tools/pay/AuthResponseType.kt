/*
 * Gson type token for a BaseResponse wrapping a nullable AuthResult.
 */
package com.tools.pay

import com.google.gson.reflect.TypeToken

import model.AuthResult

import resp.BaseResponse

internal class AuthResponseType : TypeToken<BaseResponse<AuthResult?>>()
