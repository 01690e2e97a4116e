/*
 * Declares instance operations; updateProperty, refreshCache and stopConsumer each report success
 * as a boolean.
 */
package com.galvavik.core.api;

import com.galvavik.core.api.result.InstanceResultData;
import com.galvavik.core.domain.ModuleResourceData;

import java.util.List;

/**
 * 实例维护API接口
 */
public interface InstanceAPI {

    InstanceResultData getInstanceInfo();

    List<ModuleResourceData> getModuleResourceMap(String moduleKey);

    boolean updateProperty(String name, String value);

    boolean refreshCache();

    boolean stopConsumer();
}
