package com.galvavik.core.api.result.data;

import java.util.List;

/**
 * Reply of an entity call: one entity (read, create, update) or a list of them (list).
 */
public class EntityResultData<T> {

    private T entity;
    private List<T> entities;

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public List<T> getEntities() {
        return entities;
    }

    public void setEntities(List<T> entities) {
        this.entities = entities;
    }
}
