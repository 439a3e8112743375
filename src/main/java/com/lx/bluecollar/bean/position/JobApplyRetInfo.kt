/*
 * Mutable result holding two flags, signRequired and verified, passed around together.
 */
package com.lx.bluecollar.bean.position

data class JobApplyRetInfo(var signRequired: Boolean, var verified: Boolean)
