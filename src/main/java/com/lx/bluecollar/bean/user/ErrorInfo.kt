/*
 * Holds an error's message and details, plus a list of ErrorsInfo entries.
 */
package com.lx.bluecollar.bean.user

import java.util.ArrayList

data class ErrorInfo(
    val message: String,
    val details: String, val errors: ArrayList<ErrorsInfo>
)
