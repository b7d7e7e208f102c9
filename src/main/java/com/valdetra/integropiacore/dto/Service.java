/*
 * Maps a service and its versions between callers and ServiceEntity. Reading goes through one
 * fromEntity whose flags choose which ServiceVersion entries the versions list holds. toEntity
 * builds a full entity with its versions, while updateEntity and updateFromEntity copy only name,
 * title, info and last version id, in opposite directions.
 */
package com.valdetra.integropiacore.dto;

import com.valdetra.integropiacore.entity.ServiceEntity;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@Setter
@Getter
public class Service {
    private long id;
    private long businessEntityId;
    private long userId;
    private String name;
    private String title;
    private String info;
    private long lastVersionId;

    /**
     * Both constructors set this to a list; toEntity streams it, so a null passed through the
     * setter would fail there.
     */
    private List<ServiceVersion> versions;

    public Service(String name, ServiceVersion version)
    {
        this.name = name;
        this.versions = new ArrayList<>();
        this.versions.add(version);
    }

    public Service()
    {
        this.versions = new ArrayList<>();
    }

    public static Service fromEntityWithVersions(ServiceEntity entity)
    {
        return fromEntity(entity, 0, 0, true, false);
    }

    public static Service fromEntityWithLastVersion(ServiceEntity entity)
    {
        return fromEntity(entity, 0, 0, false, true);
    }

    public static Service fromEntity(ServiceEntity entity)
    {
        return fromEntity(entity, 0, 0, false, false);
    }

    /**
     * lastVersion wins over the other arguments and keeps only the version whose id equals
     * lastVersionId. Otherwise allVersions keeps them all, and a positive majorVersion keeps the
     * exact major.minor match, e.g. (2, 1) keeps only version 2.1. With both flags false and
     * majorVersion 0 the list stays empty, so a 0.x version cannot be picked this way.
     */
    public static Service fromEntity(ServiceEntity entity, int majorVersion, int minorVersion, boolean allVersions, boolean lastVersion)
    {
        var dto = new Service();
        dto.setId(entity.getId());
        dto.setName(entity.getName());
        dto.setTitle(entity.getTitle());
        dto.setBusinessEntityId(entity.getBusinessEntityId());
        dto.setUserId(entity.getUserId());
        dto.setInfo(entity.getInfo());
        dto.setLastVersionId(entity.getLastVersionId());

        if(lastVersion)
            dto.setVersions(entity.getServiceVersionEntities()
                    .stream()
                    .filter(s -> s.getId() == dto.getLastVersionId())
                    .map(ServiceVersion::fromEntity)
                    .collect(Collectors.toList()));
        else if(majorVersion > 0 || allVersions)
            dto.setVersions(entity.getServiceVersionEntities()
                    .stream()
                    .filter(s -> allVersions || (s.getMajorVersion() == majorVersion && s.getMinorVersion() == minorVersion))
                    .map(ServiceVersion::fromEntity)
                    .collect(Collectors.toList()));

        return dto;
    }

    public ServiceEntity toEntity()
    {
        var entity = new ServiceEntity();
        // Only a positive id is copied, which makes 0 mean a new row.
        if(this.getId() > 0)
            entity.setId(this.getId());

        entity.setBusinessEntityId(this.getBusinessEntityId());
        entity.setUserId(this.getUserId());
        entity.setName(this.getName());
        entity.setTitle(this.getTitle());
        entity.setInfo(this.getInfo());
        entity.setLastVersionId(this.getLastVersionId());
        // Versions are gathered into a set; unlike the service id, each version id is copied as it
        // is, even when null.
        entity.setServiceVersionEntities(this.getVersions()
                .stream()
                .map(ServiceVersion::toEntity)
                .collect(Collectors.toSet()));

        return entity;
    }

    public void updateFromEntity(ServiceEntity entity)
    {
        this.setName(entity.getName());
        this.setTitle(entity.getTitle());
        this.setInfo(entity.getInfo());
        this.setLastVersionId(entity.getLastVersionId());
    }

    /**
     * Leaves id, business entity id, user id and the version set untouched, and returns the same
     * entity it was given.
     */
    public ServiceEntity updateEntity(ServiceEntity entity)
    {
        entity.setName(this.getName());
        entity.setTitle(this.getTitle());
        entity.setInfo(this.getInfo());
        entity.setLastVersionId(this.getLastVersionId());
        return entity;
    }

}
