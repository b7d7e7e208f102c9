/*
 * Maps a service of a business entity and user to core.tbl_service. It owns its versions as a
 * cascaded collection that JPA saves and deletes with the service.
 */
package com.valdetra.integropiacore.entity;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.HashSet;
import java.util.Set;

@NoArgsConstructor
@Setter
@Getter
@Entity
@Table(name = "tbl_service", schema = "core")
public class ServiceEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long businessEntityId;
    private Long userId;
    private String name;
    private String title;
    private String info;
    /**
     * A plain id column, not a mapped relation to a version.
     */
    private Long lastVersionId;

    @OneToMany(mappedBy = "serviceEntity", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<ServiceVersionEntity> serviceVersionEntities = new HashSet<>();

    /**
     * Hands this service on to each version, so the versions are stored under it.
     */
    public void setServiceVersionEntities(Set<ServiceVersionEntity> serviceVersionEntities) {
        // Needed because service_id is written from each version's serviceEntity field, which is
        // the owning side; a null set throws at forEach.
        serviceVersionEntities.forEach(v -> v.setServiceEntity(this));
        this.serviceVersionEntities = serviceVersionEntities;
    }
}
