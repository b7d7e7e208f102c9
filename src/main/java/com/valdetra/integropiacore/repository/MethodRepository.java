/*
 * Spring Data JPA queries over methods in the core schema, each scoped to one service version or
 * to a set of business entities.
 */
package com.valdetra.integropiacore.repository;

import com.valdetra.integropiacore.dto.MethodServiceVersionModel;
import com.valdetra.integropiacore.dto.MethodUsedModel;
import com.valdetra.integropiacore.entity.MethodEntity;
import com.valdetra.integropiacore.entity.ServiceVersionEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface MethodRepository extends JpaRepository<MethodEntity, Long> {

    /**
     * The left outer join keeps methods no flow uses, and count(mf.flow_id) skips the null link,
     * so they report 0. Rows are grouped by name, so two methods sharing a name in one version add
     * their counts together.
     */
    @Query(nativeQuery = true, value =
            "select m.name, count(mf.flow_id) as usedFlow from core.tbl_method m \n" +
                    "left outer join core.tbl_method_flow mf on m.id = mf.method_id \n" +
                    "where m.service_version_id = :serviceVersionId group by m.name")
    List<MethodUsedModel> getMethodNamesWithFlowUsedCount(@Param("serviceVersionId") Long serviceVersionId);

    List<MethodEntity> findAllByServiceVersionEntityAndNameIn(ServiceVersionEntity entity, Set<String> methodNames);

    /**
     * Inner joins walk method to version to service, so a method comes back with its version id
     * only when its service belongs to one of the listed business entities.
     */
    @Query(nativeQuery = true, value =
            "select sv.id serviceVersionId, m.title methodTitle, m.name methodName from core.tbl_method m\n" +
                    "inner join core.tbl_service_version sv on m.service_version_id = sv.id\n" +
                    "inner join core.tbl_service s on sv.service_id = s.id\n" +
                    "where s.business_entity_id in :businessEntityIds")
    List<MethodServiceVersionModel> getAllMethodsWithServiceVersionId(@Param("businessEntityIds") List<Long> businessEntityIds);
}
