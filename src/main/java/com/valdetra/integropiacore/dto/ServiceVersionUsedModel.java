/*
 * Row projection for getAllByFlowId; getters match its descriptionJson and businessEntityId
 * aliases.
 */
package com.valdetra.integropiacore.dto;

public interface ServiceVersionUsedModel {
    String getDescriptionJson();
    Long getBusinessEntityId();
}
