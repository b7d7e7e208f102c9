/*
 * Carries a flow between callers and FlowEntity: fromEntity copies every field in, toEntity builds
 * a new entity without an id, and updateEntity writes only name, active flag and description onto
 * an entity that is already loaded.
 */
package com.valdetra.integropiacore.dto;

import com.valdetra.integropiacore.entity.FlowEntity;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
@Getter
public class Flow {
    private long id;
    private long businessEntityId;
    private String name;
    private boolean active;
    private String descriptionJson;

    /**
     * Sets active to true, so flows built from a name and description start enabled; fromEntity
     * then overwrites it with the stored value.
     */
    public Flow(String name, String descriptionJson) {
        this.name = name;
        this.descriptionJson = descriptionJson;
        this.active = true;
    }

    public static Flow fromEntity(FlowEntity entity)
    {
        var dto = new Flow(entity.getName(), entity.getDescriptionJson());
        dto.setId(entity.getId());
        dto.setActive(entity.getActive());
        dto.setBusinessEntityId(entity.getBusinessEntityId());
        return dto;
    }

    public FlowEntity toEntity()
    {
        var entity = new FlowEntity();
        entity.setName(this.name);
        entity.setActive(this.active);
        entity.setDescriptionJson(this.descriptionJson);
        entity.setBusinessEntityId(this.businessEntityId);
        return entity;
    }

    public void updateEntity(FlowEntity entity)
    {
        entity.setName(this.name);
        entity.setActive(this.active);
        entity.setDescriptionJson(this.descriptionJson);
    }
}
