/*
 * Maps one flow of a business entity to core.tbl_flow and owns both many-to-many links a flow has:
 * to service versions through tbl_service_version_flow, and to methods through tbl_method_flow. As
 * the owning side, the sets here are what JPA writes to the link tables. The flows sets in
 * MethodEntity and ServiceVersionEntity only mirror them.
 */
package com.valdetra.integropiacore.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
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
@Table(name = "tbl_flow", schema = "core")
public class FlowEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long businessEntityId;
    private String name;
    private Boolean active;
    /**
     * A text column rather than the default varchar, so long JSON fits.
     */
    @Column(columnDefinition = "text")
    private String descriptionJson;

    @ManyToMany
    @JoinTable(name = "tbl_service_version_flow", schema = "core",
            joinColumns = @JoinColumn(name = "flow_id"), inverseJoinColumns = @JoinColumn(name = "service_version_id"))
    private Set<ServiceVersionEntity> serviceVersions = new HashSet<>();

    @ManyToMany
    @JoinTable(name = "tbl_method_flow", schema = "core",
            joinColumns = @JoinColumn(name = "flow_id"), inverseJoinColumns = @JoinColumn(name = "method_id"))
    private Set<MethodEntity> methods = new HashSet<>();
}
