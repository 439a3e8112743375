package com.lx.bluecollar.bean.common

import com.lx.bluecollar.bean.user.ErrorInfo

/**
 * The body of a non-2xx HTTP answer: {"error":{"message":...}}.
 */
data class HttpThrowableInfo(var error: ErrorInfo)
