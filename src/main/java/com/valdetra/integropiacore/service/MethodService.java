/*
 * Manages the methods that belong to a service version: bulk creation, syncing by name, and two
 * read queries reshaped into maps. Both write methods load the owning ServiceVersionEntity through
 * getServiceVersionEntity, which throws when the id is missing. updateMethods matches methods by
 * name only. It drops methods whose names are absent from the request, saves, and then adds only
 * names not already present, so the titles of existing methods stay as they were.
 */
package com.valdetra.integropiacore.service;

import com.valdetra.integropiacore.dto.Method;
import com.valdetra.integropiacore.dto.MethodServiceVersionModel;
import com.valdetra.integropiacore.dto.MethodUsedModel;
import com.valdetra.integropiacore.entity.MethodEntity;
import com.valdetra.integropiacore.entity.ServiceVersionEntity;
import com.valdetra.integropiacore.repository.MethodRepository;
import com.valdetra.integropiacore.repository.ServiceVersionRepository;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MethodService {

    @Autowired
    private MethodRepository methodRepository;

    @Autowired
    private ServiceVersionRepository serviceVersionRepository;

    @Transactional
    public void createMethods(long serviceVersionId, List<Method> methods) throws Exception {
        ServiceVersionEntity serviceVersionEntity = getServiceVersionEntity(serviceVersionId);
        // Each DTO becomes a new entity tied to the version, with no check against methods the
        // version already has.
        List<MethodEntity> methodEntities = methods.stream()
                .map(s -> new MethodEntity(s.getName(), s.getTitle(), serviceVersionEntity))
                .collect(Collectors.toList());
        methodRepository.saveAll(methodEntities);
    }

    @Transactional
    public void updateMethods(long serviceVersionId, List<Method> methods) throws Exception {
        // methodNames is a List, so each contains check in the filter below scans it linearly.
        List<String> methodNames = methods.stream().map(Method::getName).collect(Collectors.toList());
        ServiceVersionEntity serviceVersionEntity = getServiceVersionEntity(serviceVersionId);
        List<MethodEntity> shouldDeleteMethods = serviceVersionEntity.getMethodEntities()
                .stream()
                .filter(s -> !methodNames.contains(s.getName()))
                .collect(Collectors.toList());

        // Removal is done on the version's own collection and then saved through the version
        // repository.
        shouldDeleteMethods.forEach(m -> serviceVersionEntity.getMethodEntities().remove(m));
        serviceVersionRepository.save(serviceVersionEntity);
        // Names are gathered after the removals. Example: existing {a, b} and request {b, c}
        // remove a, keep b with its old title, and add c.
        List<String> savedMethodNames = serviceVersionEntity.getMethodEntities().stream().map(MethodEntity::getName).collect(Collectors.toList());
        List<MethodEntity> newMethodEntities = methods
                .stream()
                .filter(s -> !savedMethodNames.contains(s.getName()))
                .map(s -> new MethodEntity(s.getName(), s.getTitle(), serviceVersionEntity)).collect(Collectors.toList());
        serviceVersionEntity.getMethodEntities().addAll(newMethodEntities);
        serviceVersionRepository.save(serviceVersionEntity);
    }

    @Transactional(readOnly = true)
    public Map<String, Integer> getAllWithUsedFlowCount(long serviceVersionId) {
        // Collectors.toMap throws IllegalStateException if the query returns the same method name
        // twice.
        return methodRepository.getMethodNamesWithFlowUsedCount(serviceVersionId).stream().collect(Collectors.toMap(MethodUsedModel::getName, MethodUsedModel::getUsedFlow));
    }

    @Transactional(readOnly = true)
    public Map<Long, List<Method>> getAllServiceVersionMethodsMap(List<Long> businessEntityIds) {
        // Rows are grouped by service version id and mapped to name and title pairs. A version
        // with no rows has no key in the map, and each list keeps the order of the query rows.
        return methodRepository.getAllMethodsWithServiceVersionId(businessEntityIds).stream()
                .collect(
                        Collectors.groupingBy(
                                MethodServiceVersionModel::getServiceVersionId,
                                Collectors.collectingAndThen(
                                        Collectors.toList(),
                                        list -> list.stream()
                                                .map(s -> new Method(s.getMethodName(), s.getMethodTitle()))
                                                .collect(Collectors.toList())
                                )
                        )
                );
    }

    /**
     * Throws "service version not found" so that createMethods and updateMethods fail before
     * building any entities.
     */
    private ServiceVersionEntity getServiceVersionEntity(long id) throws Exception {
        Optional<ServiceVersionEntity> serviceVersionEntityOptional = serviceVersionRepository.findById(id);
        if (!serviceVersionEntityOptional.isPresent())
            throw new Exception("service version not found");
        return serviceVersionEntityOptional.get();
    }
}
