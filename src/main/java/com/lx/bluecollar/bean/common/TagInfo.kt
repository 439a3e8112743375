/*
 * Holds a tag as three mutable strings: key, type and value.
 */
package com.lx.bluecollar.bean.common

data class TagInfo(var key: String, var type: String, var value: String)
