package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.ResponseJsonParser;

public class RoomListParser extends ResponseParser {

    public RoomListParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if(mResponse!=null)
        {
            // Room list parsing is delegated to ResponseJsonParser, which reads the rooms from the
            // "rooms" array.
            return ResponseJsonParser.parseRoomList(mResponse, "rooms");
        }
        return null;
    }
}
