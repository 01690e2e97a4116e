package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

public class RoomListParser extends ResponseParser {

    public RoomListParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if(mResponse!=null)
        {
            // Room list parsing is delegated to net.ResponseParser, which reads the rooms from the
            // "rooms" array.
            return com.alsania.net.ResponseParser.parseRoomList(mResponse, "rooms");
        }
        return null;
    }
}
