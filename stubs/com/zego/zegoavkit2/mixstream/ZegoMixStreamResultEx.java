/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom / com.zego.zegoavkit2), which Maven
 * Central does not serve. Only the members the app calls.
 */
package com.zego.zegoavkit2.mixstream;

import java.util.ArrayList;

public class ZegoMixStreamResultEx {
    public int errorCode;
    public ArrayList<String> nonExistInputList = new ArrayList<>();
    public ArrayList<ZegoMixStreamOutput> outputList = new ArrayList<>();
}
