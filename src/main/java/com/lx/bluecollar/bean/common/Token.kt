/*
 * Mutable holder for two token strings, a verified flag and a user id.
 */
package com.lx.bluecollar.bean.common

data class Token(var accessToken: String, var registerToken: String, var verified: Boolean, var userId: String)
