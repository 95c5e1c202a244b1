package com.jalnoren.managers

/** What the game layer allows the app around it to do. */
object GameBusinessConfigManager {

    /** The game layer lets the start-up chain show the welcome interstitial. */
    var isSupportShowWelcomeInsert = true
}
