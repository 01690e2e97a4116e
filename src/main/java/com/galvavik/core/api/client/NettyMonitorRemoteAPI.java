/*
 * Remote NettyMonitorAPI client whose single check sends a synchronous request to /nettymonitor
 * with no parameters or body and reports the success flag of the boolean result.
 */
package com.galvavik.core.api.client;

import com.galvavik.core.api.NettyMonitorAPI;
import com.galvavik.core.api.result.data.BooleanResultData;

/**
 * Netty Monitor远程API客户端
 */
public class NettyMonitorRemoteAPI extends BaseRemoteAPI implements NettyMonitorAPI{

    private static final String NETTY_MONITOR_API_URL = "/nettymonitor";


    /**
     * 确保nettymonitor已经启动
     */
    @Override
    public boolean checkStatus() {
        SyncRequest request = buildSyncRequest(
                0,
                NETTY_MONITOR_API_URL,
                null,
                null,
                this,
                BooleanResultData.class);
        // The cast relies on BooleanResultData.class being passed as the result type above.
        return ((BooleanResultData)request.executeSync()).isSuccess();
    }
}
