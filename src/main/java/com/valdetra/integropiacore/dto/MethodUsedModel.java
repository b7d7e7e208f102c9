/*
 * Row projection for getMethodNamesWithFlowUsedCount: a method name and its flow-link count.
 */
package com.valdetra.integropiacore.dto;

public interface MethodUsedModel {
    String getName();
    Integer getUsedFlow();
}
