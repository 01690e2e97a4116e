/*
 * Keeps the Context given at construction and passes it, together with a received response, to the
 * shared room-settings parser. With no response the result is null.
 */
package com.alsania.domain;

import android.content.Context;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

public class ContextMapRequest extends ResponseParser {
    // 获取上下文对象
    private Context context;

    public ContextMapRequest(Context context) {
        super(2);
        this.context = context;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return com.alsania.net.ResponseParser.parseRoomSettings(mResponse, context);
        }
        return null;
    }

}
