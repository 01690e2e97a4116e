/*
 * Request parser whose map result comes from com.alsania.net.ResponseParser.parseArmyCreateInfo
 * applied to the stored response, or null when no response is held.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

public class ResponseMapRequest extends ResponseParser {
    public ResponseMapRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> result = null;
        if (mResponse != null) {
            result = com.alsania.net.ResponseParser.parseArmyCreateInfo(mResponse);
        }
        return result;
    }
}
