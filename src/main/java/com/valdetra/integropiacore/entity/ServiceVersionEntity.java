/*
 * Maps one major.minor version of a service to core.tbl_service_version. It holds the service_id
 * foreign key, owns its methods as a cascaded collection, and mirrors the flows that link it.
 */
package com.valdetra.integropiacore.entity;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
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
@Table(name = "tbl_service_version", schema = "core")
public class ServiceVersionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * With minorVersion, looked up as "major.minor" text such as "2.1".
     */
    private Integer majorVersion;
    private Integer minorVersion;
    private String versionDescription;
    @Column(columnDefinition = "text")
    private String descriptionJson;

    @ManyToOne
    @JoinColumn(name = "service_id")
    private ServiceEntity serviceEntity;

    /**
     * Cascade ALL with orphanRemoval deletes the methods along with the version, and removes a
     * method dropped from this set.
     */
    @OneToMany(mappedBy = "serviceVersionEntity", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<MethodEntity> methodEntities = new HashSet<>();

    /**
     * The flow owns the link; this side only follows it.
     */
    @ManyToMany(mappedBy = "serviceVersions")
    private Set<FlowEntity> flows = new HashSet<>();

    /**
     * Like MethodEntity.addFlow, this changes only the inverse set; the link is stored through
     * FlowEntity.serviceVersions.
     */
    public void addFlow(FlowEntity flowEntity) {
        this.flows.add(flowEntity);
    }
}
