/*
 * Carries a module's resource list. The list stays null until set, so readers must handle null as
 * well as empty.
 */
package com.galvavik.core.api.result;

import com.galvavik.core.domain.ModuleResourceData;

import java.util.List;

/**
 * Reply of a module's resource list.
 */
public class ModuleResourceResultData {

    private List<ModuleResourceData> moduleResourceDataList;

    public List<ModuleResourceData> getModuleResourceDataList() {
        return moduleResourceDataList;
    }

    public void setModuleResourceDataList(List<ModuleResourceData> moduleResourceDataList) {
        this.moduleResourceDataList = moduleResourceDataList;
    }
}
