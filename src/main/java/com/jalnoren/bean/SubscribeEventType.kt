/*
 * Each constant's des holds the text recorded for it, which is separate from the constant's name.
 */
package com.jalnoren.bean

/** What happened to a subscribe entry, as the analytics value. */
enum class SubscribeEventType(val des: String) {
    CLICK("点击"),
    EXPOSURE("曝光")
}
