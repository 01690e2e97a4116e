/*
 * Hands the inherited raw response, when present, to the static parseArmyHome parser and returns
 * its map; with no response it returns null.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;

import java.util.HashMap;

public class GenericRequest extends ResponseParser {

    public GenericRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if(mResponse != null){
            return com.alsania.net.ResponseParser.parseArmyHome(mResponse);
        }else{
            return null;
        }
    }
}
