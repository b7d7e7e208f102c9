/*
 * Mutable holder pairing a version's description JSON with the business entity id that owns it; it
 * has the same two fields as ServiceVersionUsedModel, but as a concrete class with a constructor.
 */
package com.valdetra.integropiacore.dto;

public class ServiceVersionUsed {

    private String descriptionJson;
    private long businessEntityId;

    public ServiceVersionUsed(String descriptionJson, long businessEntityId) {
        this.descriptionJson = descriptionJson;
        this.businessEntityId = businessEntityId;
    }

    public String getDescriptionJson() {
        return descriptionJson;
    }

    public void setDescriptionJson(String descriptionJson) {
        this.descriptionJson = descriptionJson;
    }

    public long getBusinessEntityId() {
        return businessEntityId;
    }

    public void setBusinessEntityId(long businessEntityId) {
        this.businessEntityId = businessEntityId;
    }
}
