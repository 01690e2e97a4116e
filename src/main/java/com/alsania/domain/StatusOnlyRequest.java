/*
 * When a response is present, it is handed to the shared parseStatusOnly2 routine and that map is
 * returned; with no response the result is null.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

public class StatusOnlyRequest extends ResponseParser {

    public StatusOnlyRequest(){
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return com.alsania.net.ResponseParser.parseStatusOnly2(mResponse);
        }
        return null;
    }
}
