/*
 * Spring Data JPA access to FlowEntity rows keyed by Long, plus a derived lookup of one business
 * entity's flows.
 */
package com.valdetra.integropiacore.repository;

import com.valdetra.integropiacore.entity.FlowEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FlowRepository extends JpaRepository<FlowEntity, Long> {
	List<FlowEntity> findAllByBusinessEntityId(long id);
}
