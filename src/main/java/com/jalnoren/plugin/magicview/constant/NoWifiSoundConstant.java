/*
 * Holds the asset path of an MP3 sound, exposed through one shared instance and a private
 * constructor.
 */
package com.jalnoren.plugin.magicview.constant;

public final class NoWifiSoundConstant {

    public static final String NO_WIFI_SOUND_PATH = "sound/nowifi_we_re.mp3";

    public static final NoWifiSoundConstant INSTANCE = new NoWifiSoundConstant();

    private NoWifiSoundConstant(){

    }

}
