/*
 * Holds one message with an id, a title, content and a Long datetime. toString matches the
 * data-class default format.
 */
package com.lx.bluecollar.bean.common

data class MessageInfo(var content: String, var datetime: Long, var id: String, var title: String) {
    override fun toString(): String {
        return "MessageInfo(content=$content, datetime=$datetime, id=$id, title=$title)"
    }
}
