/*
 * When a response is present, it is handed to the shared parseArmyCreate routine and that map is
 * returned; with no response the result is null.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

public class ArmyCreateRequest extends ResponseParser {

    public ArmyCreateRequest(){
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return com.alsania.net.ResponseParser.parseArmyCreate(mResponse);
        }
        return null;
    }
}
