/*
 * Spring Data JPA queries over service versions: counting by version number, finding one by
 * service name and number, and listing those linked to flows through the version-flow table.
 */
package com.valdetra.integropiacore.repository;

import com.valdetra.integropiacore.dto.ServiceVersionUsedModel;
import com.valdetra.integropiacore.entity.ServiceVersionEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ServiceVersionRepository extends JpaRepository<ServiceVersionEntity, Long> {

    Long countAllByServiceEntityIdAndMajorVersionAndMinorVersion(long serviceId, int majorVersion, int minorVersion);

    /**
     * Matches the service name within one business entity and the exact major and minor numbers,
     * returning whole version rows; it is a list because nothing in the query limits it to one.
     */
    @Query(nativeQuery = true, value =
            "select sv.* from core.tbl_service s\n" +
            "inner join core.tbl_service_version sv on s.id = sv.service_id\n" +
            "where s.business_entity_id = :businessEntityId and s.name = :serviceName and sv.major_version = :majorVersion and sv.minor_version = :minorVersion")
    List<ServiceVersionEntity> getByBusinessEntityIdAndServiceNameAndVersion(@Param("businessEntityId") Long businessEntityId, @Param("serviceName") String serviceName,
                                                                             @Param("majorVersion") Integer majorVersion, @Param("minorVersion") Integer minorVersion);


    /**
     * Each row is one flow link, carrying the owning service's business entity id rather than
     * anything from the flow.
     */
    @Query(nativeQuery = true, value =
            "select s.description_json as descriptionJson, srv.business_entity_id as businessEntityId from core.tbl_service_version s\n" +
            "inner join core.tbl_service_version_flow sf on s.id = sf.service_version_id \n" +
            "inner join core.tbl_service srv on s.service_id = srv.id \n" +
            "where sf.flow_id = :flowId")
    List<ServiceVersionUsedModel> getAllByFlowId(@Param("flowId") long flowId);

    /**
     * The inner join has no distinct, so a version linked to two flows comes back twice, and
     * versions with no flow link are left out.
     */
    @Query(nativeQuery = true, value =
            "select s.* from core.tbl_service_version s\n" +
            "inner join core.tbl_service_version_flow sf on s.id = sf.service_version_id\n" +
            "where s.service_id = :serviceId")
    List<ServiceVersionEntity> getAllInUsedByServiceId(@Param("serviceId") long serviceId);
}
