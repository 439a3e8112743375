/*
 * Pairs a parameter with a message; ErrorInfo keeps these in its errors list.
 */
package com.lx.bluecollar.bean.user

data class ErrorsInfo(var parameter: String, var message: String)
