/*
 * Handles a login response by parsing it into a result map. When the status code is 0 and a
 * session id is present, it copies platform, OS type and encryption settings into the shared
 * DeviceInfo and saves both through PrefsHelper. The parsed map is always returned.
 */
package com.alsania.domain;

import android.content.Context;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;

import java.util.HashMap;

public class LoginRequest extends ResponseParser {
    private Context context;
    public UserInfo loginResult;

    public LoginRequest(Context context) {
        super(2);
        this.context = context;
    }

    /**
     * Uses the context argument, not the stored field; returns null when response is null or the
     * parser yields null, and expects an Integer under statusCodeKey in any map it gets.
     */
    public HashMap<Object, Object> handleLoginResponse(String response, Context context) {
        HashMap<Object, Object> responseResultMap = null;
        if(response != null){
            responseResultMap = com.alsania.net.ResponseParser.parseLoginResponse(response, context);
            if (responseResultMap != null) {
                int resultCode = (int) responseResultMap.get(ApiPaths.statusCodeKey);
                if (resultCode == 0) {
                    String refreshToken = (String) responseResultMap.get("refresh_token");
                    // Dialogs are turned off and loginResult is set for every status-0 response,
                    // even when no session id follows and nothing is saved.
                    ShowSelfApp.setEnableDialogs(false);
                    loginResult = (UserInfo) responseResultMap.get("loginresult");
                    DeviceInfo deviceInfo = DeviceInfo.getInstance();
                    if (loginResult.getSessionId() != null) {
                        String unionId = (String) responseResultMap.get("union_id");
                        loginResult.setUnionId(unionId);
                        // 取值不合法时使用默认值
                        if (loginResult.getPlatformId() > 15) {
                            deviceInfo.setPlatformId(loginResult.getPlatformId());
                        } else {
                            deviceInfo.setPlatformId(15);
                        }
                        // An OS type of 0 or below becomes 1; 2 stays 2.
                        if (loginResult.getOsType() >= 1) {
                            deviceInfo.setOsType(loginResult.getOsType());
                        } else {
                            deviceInfo.setOsType(1);
                        }
                        // Without a key, or with a version of 0 or below, DeviceInfo keeps
                        // whatever key and version it already held.
                        if (loginResult.getEncryptKey() != null && loginResult.getEncryptKeyVersion() > 0) {
                            deviceInfo.setEncryptKey(loginResult.getEncryptKey());
                            deviceInfo.setVersionCode(loginResult.getEncryptKeyVersion());
                        }
                        // Login type and refresh token are set before saveLoginInfo, so the
                        // stored login keeps type 5.
                        loginResult.setLoginType(5);
                        loginResult.setRefreshToken(refreshToken);
                        // Device settings are saved first, after every DeviceInfo change above,
                        // and the login record follows.
                        PrefsHelper.saveSKeyConfig(context,deviceInfo);
                        PrefsHelper.saveLoginInfo(context, loginResult);
                    }
                }
            }
        }
        return responseResultMap;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if(mResponse != null) {
            return handleLoginResponse(mResponse, context);
        }else{
            return null;
        }
    }
}
