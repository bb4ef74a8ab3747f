/*
 * Carries the one Content record that a ContentReportStrategy sends and retries; the reference is
 * fixed at construction.
 */
package com.jalmelio.sdk.statistics.model;

/**
 * 一条待上报的模型数据
 */
public class ModelData {

    private final Content modelEntity;

    public ModelData(Content modelEntity) {
        this.modelEntity = modelEntity;
    }

    public Content getModelEntity() {
        return modelEntity;
    }
}
