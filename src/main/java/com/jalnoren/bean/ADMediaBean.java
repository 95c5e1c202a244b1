package com.jalnoren.bean;

/** One loaded ad, as the ad callbacks hand it on. */
public class ADMediaBean {
}
