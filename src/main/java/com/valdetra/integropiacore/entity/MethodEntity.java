/*
 * Maps one method of a service version to core.tbl_method. It holds the service_version_id foreign
 * key and a read-only view of the flows that link the method.
 */
package com.valdetra.integropiacore.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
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
@Table(name = "tbl_method", schema = "core")
public class MethodEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String title;

    @ManyToOne
    @JoinColumn(name = "service_version_id")
    private ServiceVersionEntity serviceVersionEntity;

    /**
     * The flow owns the link; this side only follows it.
     */
    @ManyToMany(mappedBy = "methods")
    private Set<FlowEntity> flows = new HashSet<>();

    public MethodEntity(String name, String title) {
        this.name = name;
        this.title = title;
    }

    /**
     * Setting the version makes JPA write the service_version_id column; the version's
     * methodEntities set is not touched here.
     */
    public MethodEntity(String name, String title, ServiceVersionEntity serviceVersionEntity) {
        this(name, title);
        this.serviceVersionEntity = serviceVersionEntity;
    }

    /**
     * Only changes the in-memory inverse set; the link row appears only once the flow's methods
     * set holds this method too.
     */
    public void addFlow(FlowEntity flowEntity) {
        this.flows.add(flowEntity);
    }
}
