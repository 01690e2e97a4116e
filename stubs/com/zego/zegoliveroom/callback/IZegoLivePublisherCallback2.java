/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom / com.zego.zegoavkit2), which Maven
 * Central does not serve. Only the members the app calls.
 */
package com.zego.zegoliveroom.callback;

/** Extra publisher events; the stand-in raises none of them. */
public interface IZegoLivePublisherCallback2 {
}
