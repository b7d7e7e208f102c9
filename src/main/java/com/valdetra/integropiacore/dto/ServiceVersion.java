/*
 * Converts one service version between callers and ServiceVersionEntity. fromEntity and toEntity
 * copy every field here, including a null id, while updateFromEntity and updateEntity copy only
 * the two description texts, so id and version numbers stay as they were on the target.
 */
package com.valdetra.integropiacore.dto;

import com.valdetra.integropiacore.entity.ServiceVersionEntity;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ServiceVersion {
    private Long id;
    private Integer majorVersion;
    private Integer minorVersion;
    private String versionDescription;
    private String descriptionJson;

    /**
     * Id and versionDescription stay null until set; fromEntity fills them after construction.
     */
    public ServiceVersion(String descriptionJson, Integer majorVersion, Integer minorVersion)
    {
        this.descriptionJson = descriptionJson;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public static ServiceVersion fromEntity(ServiceVersionEntity entity)
    {
        var dto = new ServiceVersion(entity.getDescriptionJson(), entity.getMajorVersion(), entity.getMinorVersion());
        dto.setId(entity.getId());
        dto.setVersionDescription(entity.getVersionDescription());
        return dto;
    }

    public ServiceVersionEntity toEntity()
    {
        var entity = new ServiceVersionEntity();
        entity.setId(this.getId());
        entity.setDescriptionJson(this.getDescriptionJson());
        entity.setMajorVersion(this.getMajorVersion());
        entity.setMinorVersion(this.getMinorVersion());
        entity.setVersionDescription(this.getVersionDescription());

        return entity;
    }

    public void updateFromEntity(ServiceVersionEntity entity)
    {
        this.setDescriptionJson(entity.getDescriptionJson());
        this.setVersionDescription(entity.getVersionDescription());
    }

    /**
     * Returns the same entity it was given, after changing only descriptionJson and
     * versionDescription.
     */
    public ServiceVersionEntity updateEntity(ServiceVersionEntity entity)
    {
        entity.setDescriptionJson(this.getDescriptionJson());
        entity.setVersionDescription(this.getVersionDescription());
        return entity;
    }
}
