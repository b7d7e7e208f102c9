/*
 * Creates, reads, updates and deletes services, and checks for duplicate names or titles, mapping
 * ServiceEntity to the Service DTO. The DTO is written fully qualified because the imported Spring
 * @Service annotation takes the simple name Service. Lookups by id go through getServiceEntity,
 * and lookups by business entity and name use getFirstByBusinessEntityIdAndName; both throw
 * "service not found" when nothing matches. The various fromEntity factories decide how much
 * version data each returned DTO carries. The duplicate checks count matching rows, optionally
 * leaving out one service id.
 */
package com.valdetra.integropiacore.service;

import com.valdetra.integropiacore.entity.ServiceEntity;
import com.valdetra.integropiacore.repository.ServiceRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NewServiceService {

    @Autowired
    private ServiceRepository serviceRepository;

    @Transactional
    public long create(com.valdetra.integropiacore.dto.Service service) {
        ServiceEntity serviceEntity = service.toEntity();
        // The id is taken from the entity that save returns, which holds the generated value.
        serviceEntity = serviceRepository.save(serviceEntity);
        return serviceEntity.getId();
    }

    @Transactional
    public void update(com.valdetra.integropiacore.dto.Service service) throws Exception {
        // updateEntity receives the loaded entity, and whatever it returns is what gets saved.
        ServiceEntity serviceEntity = service.updateEntity(getServiceEntity(service.getId()));
        serviceRepository.save(serviceEntity);
    }

    @Transactional(readOnly = true)
    public com.valdetra.integropiacore.dto.Service get(long id) throws Exception {
        ServiceEntity serviceEntity = getServiceEntity(id);
        return com.valdetra.integropiacore.dto.Service.fromEntityWithVersions(serviceEntity);
    }

    @Transactional(readOnly = true)
    public com.valdetra.integropiacore.dto.Service getSpecificVersion(long id, String versionNumber) throws Exception {
        ServiceEntity serviceEntity = getServiceEntity(id);
        // versionNumber is "major.minor": "3.2" becomes 3 and 2. A string without '.' throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] splitVersion = versionNumber.split("\\.");

        return com.valdetra.integropiacore.dto.Service.fromEntity(
                serviceEntity,
                Integer.parseInt(splitVersion[0]),
                Integer.parseInt(splitVersion[1]),
                false,
                false
        );
    }

    @Transactional(readOnly = true)
    public com.valdetra.integropiacore.dto.Service getSpecificVersion(long businessEntityId, String serviceName, String versionNumber) throws Exception {
        // Same version parsing as the id-based overload, but the service is found by business
        // entity and name, and only the first match is used.
        Optional<ServiceEntity> serviceEntityOptional = serviceRepository.getFirstByBusinessEntityIdAndName(businessEntityId, serviceName);
        if (!serviceEntityOptional.isPresent())
            throw new Exception("service not found");
        String[] splitVersion = versionNumber.split("\\.");

        return com.valdetra.integropiacore.dto.Service.fromEntity(
                serviceEntityOptional.get(),
                Integer.parseInt(splitVersion[0]),
                Integer.parseInt(splitVersion[1]),
                false,
                false
        );
    }

    @Transactional(readOnly = true)
    public com.valdetra.integropiacore.dto.Service getLastVersion(long id) throws Exception {
        ServiceEntity serviceEntity = getServiceEntity(id);
        // No version is parsed here: zeros go in for major and minor, and the final flag is true
        // instead of false.
        return com.valdetra.integropiacore.dto.Service.fromEntity(
                serviceEntity,
                0,
                0,
                false,
                true
        );
    }

    @Transactional(readOnly = true)
    public List<com.valdetra.integropiacore.dto.Service> get(List<Long> ids) {
        // Ids with no row are skipped by findAllById, so fewer DTOs than ids can come back.
        return serviceRepository.findAllById(ids).stream().map(com.valdetra.integropiacore.dto.Service::fromEntity).collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<com.valdetra.integropiacore.dto.Service> getAll(List<Long> businessEntityIds) {
        // Services from all given business entities, newest id first, each mapped with the plain
        // fromEntity.
        return serviceRepository.getAllByBusinessEntityIdInOrderByIdDesc(businessEntityIds)
                .stream()
                .map(com.valdetra.integropiacore.dto.Service::fromEntity)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<com.valdetra.integropiacore.dto.Service> getAllWithLastVersion(List<Long> businessEntityIds) {
        // Same query and order as getAll, but each DTO is built with fromEntityWithLastVersion.
        return serviceRepository.getAllByBusinessEntityIdInOrderByIdDesc(businessEntityIds)
                .stream()
                .map(com.valdetra.integropiacore.dto.Service::fromEntityWithLastVersion)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<com.valdetra.integropiacore.dto.Service> getAll(List<Long> businessEntityIds, long userId) {
        // Narrows getAll to services whose user id matches, still newest id first.
        return serviceRepository.getAllByBusinessEntityIdInAndUserIdOrderByIdDesc(businessEntityIds, userId)
                .stream()
                .map(com.valdetra.integropiacore.dto.Service::fromEntity)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<com.valdetra.integropiacore.dto.Service> getAll(long businessEntityId, long userId) {
        // Single business entity variant of the user-filtered listing.
        return serviceRepository.getAllByBusinessEntityIdAndUserIdOrderByIdDesc(businessEntityId, userId)
                .stream()
                .map(com.valdetra.integropiacore.dto.Service::fromEntity)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public com.valdetra.integropiacore.dto.Service get(long businessEntityId, String serviceName) throws Exception {
        // Unlike get(long), the service is located by name within one business entity, and the
        // first match wins.
        Optional<ServiceEntity> serviceEntityOptional = serviceRepository.getFirstByBusinessEntityIdAndName(businessEntityId, serviceName);
        if (!serviceEntityOptional.isPresent())
            throw new Exception("service not found");
        return com.valdetra.integropiacore.dto.Service.fromEntityWithVersions(serviceEntityOptional.get());
    }

    @Transactional
    public void delete(long id) throws Exception {
        // No existence check runs before the delete, unlike update and get.
        serviceRepository.deleteById(id);
    }

    private ServiceEntity getServiceEntity(long id) throws Exception {
        Optional<ServiceEntity> serviceEntityOptional = serviceRepository.findById(id);
        if (!serviceEntityOptional.isPresent())
            throw new Exception("service not found");
        return serviceEntityOptional.get();
    }

    @Transactional(readOnly = true)
    public boolean hasDuplicateName(long serviceId, String name) {
        // Counts other services with this name, leaving out serviceId itself so a service being
        // updated does not clash with its own row. The query is not limited to any business
        // entity.
        return serviceRepository.countAllByNameAndIdIsNot(name, serviceId) > 0;
    }

    @Transactional(readOnly = true)
    public boolean hasDuplicateName(String name) {
        // Any existing service with this name counts, which suits checks before a create.
        return serviceRepository.countAllByName(name) > 0;
    }

    @Transactional(readOnly = true)
    public boolean hasDuplicateTitle(long serviceId, String title) {
        // Title counterpart of the name check that leaves out serviceId.
        return serviceRepository.countAllByTitleAndIdIsNot(title, serviceId) > 0;
    }

    @Transactional(readOnly = true)
    public boolean hasDuplicateTitle(String title) {
        // Title counterpart of the name check for a service that does not exist yet.
        return serviceRepository.countAllByTitle(title) > 0;
    }
}
