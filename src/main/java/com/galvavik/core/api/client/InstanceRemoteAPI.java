/*
 * Client-side InstanceAPI that turns each call into a synchronous request built by
 * buildSyncRequest from BaseRemoteAPI and returns the typed result. The two reads pass 0 as the
 * first argument and no body. The three updates pass 1 and a JSON body made by JsonUtil.
 * Refresh-cache and stop-consumer use the same /instance path as instance info and differ only by
 * the op field in the body.
 */
package com.galvavik.core.api.client;

import com.galvavik.core.api.InstanceAPI;
import com.galvavik.core.api.request.OpInstanceReq;
import com.galvavik.core.api.request.PropertyReq;
import com.galvavik.core.api.result.InstanceResultData;
import com.galvavik.core.api.result.ModuleResourceResultData;
import com.galvavik.core.api.result.data.BooleanResultData;
import com.galvavik.core.domain.ModuleResourceData;
import com.galvavik.core.util.JsonUtil;

import java.util.List;

/**
 * 实例维护远程API客户端
 */
public class InstanceRemoteAPI extends BaseRemoteAPI implements InstanceAPI {

    /**
     * Shared by getInstanceInfo, refreshCache and stopConsumer; the first argument and the body
     * tell those calls apart.
     */
    private static final String INSTANCE_API_URL = "/instance";
    private static final String INSTANCE_PROPERTIES_API_URL = "/instance/properties";
    private static final String INSTANCE_MODULE_RESOURCES_API_URL = "/instance/moduleResources";


    /**
     * 获取实例信息
     */
    @Override
    public InstanceResultData getInstanceInfo() {
        SyncRequest request = buildSyncRequest(
                0,
                INSTANCE_API_URL,
                null,
                null,
                this,
                InstanceResultData.class);
        return (InstanceResultData) request.executeSync();
    }

    /**
     * 获取模块资源信息列表
     */
    @Override
    public List<ModuleResourceData> getModuleResourceMap(String moduleKey) {
        // The module key is appended as a query parameter, so moduleKey "a" requests
        // /instance/moduleResources?moduleKey=a.
        SyncRequest request = buildSyncRequest(
                0,
                INSTANCE_MODULE_RESOURCES_API_URL + "?moduleKey=" + moduleKey,
                null,
                null,
                this,
                ModuleResourceResultData.class);
        // The result is cast to the class given as the last argument to buildSyncRequest and then
        // unwrapped to its module resource list.
        return ((ModuleResourceResultData)request.executeSync()).getModuleResourceDataList();
    }

    /**
     * 更新服务本地配置属性信息
     */
    @Override
    public boolean updateProperty(String name, String value) {
        PropertyReq req = new PropertyReq();
        req.setPropertyName(name);
        req.setValue(value);
        // Name and value travel together as one JSON PropertyReq, and the reply reports only a
        // success flag.
        SyncRequest request = buildSyncRequest(1, INSTANCE_PROPERTIES_API_URL, null, JsonUtil.toJson(req), this, BooleanResultData.class);
        return ((BooleanResultData)request.executeSync()).isSuccess();
    }

    /**
     * 刷新本地化缓存信息
     */
    @Override
    public boolean refreshCache() {
        OpInstanceReq req = new OpInstanceReq();
        // The op value is all that distinguishes this request from stopConsumer, which posts to
        // the same path.
        req.setOp(OpInstanceReq.Operation.RefreshCache);
        SyncRequest request = buildSyncRequest(1, INSTANCE_API_URL, null, JsonUtil.toJson(req), this, BooleanResultData.class);
        return ((BooleanResultData)request.executeSync()).isSuccess();
    }

    /**
     * 停止消息消费者
     */
    @Override
    public boolean stopConsumer() {
        OpInstanceReq req = new OpInstanceReq();
        req.setOp(OpInstanceReq.Operation.StopConsumer);
        SyncRequest request = buildSyncRequest(1, INSTANCE_API_URL, null, JsonUtil.toJson(req), this, BooleanResultData.class);
        return ((BooleanResultData)request.executeSync()).isSuccess();
    }
}
