package com.lx.bluecollar.bean.common

/**
 * A bank the user can bind a card of: abbr is the bank code (also part of its icon's file name),
 * shortName the name shown.
 */
data class BankInfo(var abbr: String, var shortName: String)
