/*
 * Spring Data JPA queries over services; the list lookups return newest ids first.
 */
package com.valdetra.integropiacore.repository;

import com.valdetra.integropiacore.entity.ServiceEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ServiceRepository extends JpaRepository<ServiceEntity, Long> {

    List<ServiceEntity> getAllByBusinessEntityIdInOrderByIdDesc(List<Long> businessEntityIds);
    List<ServiceEntity> getAllByBusinessEntityIdInAndUserIdOrderByIdDesc(List<Long> businessEntityIds, long userId);

    List<ServiceEntity> getAllByBusinessEntityIdAndUserIdOrderByIdDesc(Long businessEntityId, Long userId);

    Optional<ServiceEntity> getFirstByBusinessEntityIdAndName(Long businessEntityId, String name);

    /**
     * These counts filter on name or title alone, with no business entity, so they see every
     * service; the IdIsNot forms leave out the row with the given id.
     */
    int countAllByNameAndIdIsNot(String name, long id);
    int countAllByName(String name);

    int countAllByTitleAndIdIsNot(String title, long id);
    int countAllByTitle(String title);
}
