package com.lx.bluecollar.bean.user

data class BaseResponseInfo<T>(
    val code: String, val content: T,
    val error: ErrorInfo
){
    fun isSuccess():Boolean{
        // Success only when code is exactly the string "0"; any other code counts as failure.
        return code == "0"
    }

    override fun toString(): String {
        return "BaseResponseInfo(code='$code', content=$content, error=$error)"
    }
}
