/*
 * Prefixes each message with its bracketed section, as in "[ads] loaded", before BBLogUtil.d.
 */
package com.jalnoren.base

import com.jalnoren.utils.BBLogUtil

/** Tagged logs of the app's features, each line naming its section. */
object ConstTag {

    fun log(tag: String, text: String, section: String) {
        BBLogUtil.d(tag, "[$section] $text")
    }
}
