/*
 * Creates and updates service versions under a parent service and lists versions by flow or by
 * use. createServiceVersion requires the parent service to exist and refuses a major/minor pair
 * the service already has, before saving the new version with its parent set. updateServiceVersion
 * only overwrites the two description fields of an existing version. The read methods map
 * repository results to DTOs inside read-only transactions.
 */
package com.valdetra.integropiacore.service;

import com.valdetra.integropiacore.dto.ServiceVersion;
import com.valdetra.integropiacore.dto.ServiceVersionUsed;
import com.valdetra.integropiacore.entity.ServiceEntity;
import com.valdetra.integropiacore.entity.ServiceVersionEntity;
import com.valdetra.integropiacore.repository.ServiceRepository;
import com.valdetra.integropiacore.repository.ServiceVersionRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ServiceVersionService {

    @Autowired
    private ServiceVersionRepository serviceVersionRepository;

    @Autowired
    private ServiceRepository serviceRepository;

    @Transactional
    public void updateServiceVersion(ServiceVersion serviceVersion) throws Exception {
        ServiceVersionEntity serviceVersionEntity = getServiceVersionEntity(serviceVersion.getId());
        // Only the version description and the description JSON are copied; the version numbers
        // and the parent service stay as they were.
        serviceVersionEntity.setVersionDescription(serviceVersion.getVersionDescription());
        serviceVersionEntity.setDescriptionJson(serviceVersion.getDescriptionJson());
        serviceVersionRepository.save(serviceVersionEntity);
    }

    @Transactional
    public long createServiceVersion(long serviceId, ServiceVersion serviceVersion) throws Exception {
        Optional<ServiceEntity> serviceEntityOptional = serviceRepository.findById(serviceId);
        if(!serviceEntityOptional.isPresent())
            throw new Exception("service not found");

        // Duplicate check per service. If version 1.0 exists, a request for 1.0 throws, while 1.1
        // goes on to be saved.
        if(serviceVersionRepository.countAllByServiceEntityIdAndMajorVersionAndMinorVersion(
                serviceId,
                serviceVersion.getMajorVersion(),
                serviceVersion.getMinorVersion()) > 0
        ){
            throw new Exception("this version is already exists.");
        }

        ServiceVersionEntity serviceVersionEntity = serviceVersion.toEntity();
        // The parent is set on the entity before saving; it comes from the Optional that was
        // checked above.
        serviceVersionEntity.setServiceEntity(serviceEntityOptional.get());
        serviceVersionEntity = serviceVersionRepository.save(serviceVersionEntity);
        // The generated id is read from the entity returned by save.
        return serviceVersionEntity.getId();
    }

    @Transactional(readOnly = true)
    public List<ServiceVersionUsed> getUsedByFlow(long flowId) {
        // Each version linked to the flow is reduced to its description JSON and business entity
        // id.
        return serviceVersionRepository.getAllByFlowId(flowId)
                .stream().map(s -> new ServiceVersionUsed(s.getDescriptionJson(), s.getBusinessEntityId()))
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<ServiceVersion> getInUsed(long serviceId) {
        // The repository query decides which versions of the service count as in use; each result
        // becomes a full ServiceVersion DTO.
        return serviceVersionRepository.getAllInUsedByServiceId(serviceId)
                .stream().map(ServiceVersion::fromEntity).collect(Collectors.toList());
    }

    /**
     * Shared lookup for updateServiceVersion; it throws "service version not found" before any
     * field changes.
     */
    private ServiceVersionEntity getServiceVersionEntity(long id) throws Exception {
        Optional<ServiceVersionEntity> serviceVersionEntityOptional = serviceVersionRepository.findById(id);
        if (!serviceVersionEntityOptional.isPresent())
            throw new Exception("service version not found");
        return serviceVersionEntityOptional.get();
    }
}
