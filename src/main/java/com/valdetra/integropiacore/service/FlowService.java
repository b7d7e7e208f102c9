/*
 * Persists flows and keeps each flow's links to service versions and methods in step with a usage
 * map. The create, read, update and status methods convert between the Flow DTO and FlowEntity
 * through FlowRepository. Each lookup by id goes through getFlowEntity, which turns an empty
 * Optional into an Exception. updateUsesByFlow first resolves every requested service version and
 * its named methods. It then diffs those wanted sets against the flow's current collections and
 * applies removals before additions. Every public method runs in a Spring transaction, and the
 * query-only ones are marked read-only.
 */
package com.valdetra.integropiacore.service;

import com.valdetra.integropiacore.dto.Flow;
import com.valdetra.integropiacore.entity.FlowEntity;
import com.valdetra.integropiacore.entity.MethodEntity;
import com.valdetra.integropiacore.entity.ServiceVersionEntity;
import com.valdetra.integropiacore.repository.FlowRepository;
import com.valdetra.integropiacore.repository.MethodRepository;
import com.valdetra.integropiacore.repository.ServiceVersionRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FlowService {

    @Autowired
    private FlowRepository flowRepository;

    @Autowired
    private ServiceVersionRepository serviceVersionRepository;

    @Autowired
    private MethodRepository methodRepository;

    @Transactional
    public long create(Flow flow) {
        FlowEntity flowEntity = flow.toEntity();
        // The id is read from the instance that save returns, since that is the persisted entity
        // carrying the generated id.
        flowEntity = flowRepository.save(flowEntity);
        return flowEntity.getId();
    }

    @Transactional
    public void update(Flow flow) throws Exception {
        // Throws "flow not found" before any change when the id does not exist; otherwise the
        // DTO's fields are applied onto the loaded entity.
        FlowEntity flowEntity = getFlowEntity(flow.getId());
        flow.updateEntity(flowEntity);
        flowRepository.save(flowEntity);
    }

    @Transactional(readOnly = true)
    public Flow get(long id) throws Exception {
        FlowEntity flowEntity = getFlowEntity(id);
        return Flow.fromEntity(flowEntity);
    }

    @Transactional(readOnly = true)
    public List<Flow> getAll(List<Long> ids) throws Exception {
        // findAllById skips ids with no row, so the result can be shorter than the input list and
        // holds no placeholders.
        return flowRepository.findAllById(ids).stream().map(Flow::fromEntity).collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<Flow> getAll(long businessEntityId) throws Exception {
        return flowRepository.findAllByBusinessEntityId(businessEntityId)
                .stream()
                .map(Flow::fromEntity)
                .collect(Collectors.toList());
    }

    @Transactional
    public void delete(long id) {
        // Unlike update and changeStatus, there is no getFlowEntity existence check here.
        flowRepository.deleteById(id);
    }

    @Transactional
    public void changeStatus(long id, boolean isActive) throws Exception {
        FlowEntity flowEntity = getFlowEntity(id);
        // Only the active flag changes; all other fields and links are left as loaded.
        flowEntity.setActive(isActive);
        flowRepository.save(flowEntity);
    }

    /**
     * The uses map goes from business entity id to a map of "serviceName:major.minor" keys, each
     * holding method names. For example {5: {"billing:2.1": {"charge", "refund"}}} links service
     * billing version 2.1 of business entity 5, plus its methods charge and refund, to the flow.
     */
    @Transactional
    public void updateUsesByFlow(long flowId, HashMap<Long, HashMap<String, HashSet<String>>> uses) throws Exception {
        FlowEntity flowEntity = getFlowEntity(flowId);
        Set<ServiceVersionEntity> serviceVersionEntities = new HashSet<>();
        Set<MethodEntity> methodEntities = new HashSet<>();

        for (Map.Entry<Long, HashMap<String, HashSet<String>>> beEntry : uses.entrySet()) {
            long be = beEntry.getKey();
            for (Map.Entry<String, HashSet<String>> serviceEntry : beEntry.getValue().entrySet()) {
                // The key must contain ':' and the version must contain '.'; otherwise indexing
                // the split result throws ArrayIndexOutOfBoundsException, and non-numeric parts
                // throw NumberFormatException. Extra segments are ignored, so "billing:2.1.3"
                // gives major 2 and minor 1.
                String[] splitKey = serviceEntry.getKey().split(":");
                String serviceName = splitKey[0];
                String[] splitVersion = splitKey[1].split("\\.");
                Integer majorVersion = Integer.parseInt(splitVersion[0]);
                Integer minorVersion = Integer.parseInt(splitVersion[1]);

                List<ServiceVersionEntity> thisServiceVersionEntities = serviceVersionRepository
                        .getByBusinessEntityIdAndServiceNameAndVersion(be, serviceName, majorVersion, minorVersion);

                // One unknown service version aborts the whole call with an exception, before this
                // method reaches any save.
                if(thisServiceVersionEntities.size() == 0){
                    throw new Exception("service version not found");
                }

                // When several versions match, only the first returned one is linked.
                ServiceVersionEntity serviceVersionEntity = thisServiceVersionEntities.get(0);
                serviceVersionEntity.addFlow(flowEntity);
                serviceVersionEntities.add(serviceVersionEntity);

                // Only names that exist on this version come back, so unknown method names are
                // silently ignored, and an empty name set links no methods.
                List<MethodEntity> thisMethodEntities = methodRepository
                        .findAllByServiceVersionEntityAndNameIn(
                        serviceVersionEntity,
                        serviceEntry.getValue()
                );
                thisMethodEntities.forEach(f -> f.addFlow(flowEntity));
                // The two sets merge results across all keys; removing duplicates depends on the
                // entities' equals and hashCode.
                methodEntities.addAll(thisMethodEntities);
            }
        }


        // Removal candidates are current links that are not wanted. For example, current {A, B}
        // and wanted {B, C} give delete [A] and add [C], leaving B untouched.
        List<ServiceVersionEntity> shouldDeleteServiceVersionsFromFlow = flowEntity
                .getServiceVersions()
                .stream().filter(s -> !serviceVersionEntities.contains(s)).collect(Collectors.toList());

        List<ServiceVersionEntity> shouldAddServiceVersionToFlow = serviceVersionEntities
                .stream().filter(s -> !flowEntity.getServiceVersions().contains(s))
                .collect(Collectors.toList());

        List<MethodEntity> shouldDeleteMethodsFromFlow = flowEntity.getMethods()
                .stream()
                .filter(s -> !methodEntities.contains(s))
                .collect(Collectors.toList());

        List<MethodEntity> shouldAddMethodsToFlow = methodEntities
                .stream()
                .filter(s -> !flowEntity.getMethods().contains(s))
                .collect(Collectors.toList());

        // Removals are applied and saved before additions. An empty uses map therefore ends with
        // both collections cleared.
        flowEntity.getServiceVersions().removeAll(shouldDeleteServiceVersionsFromFlow);
        flowEntity.getMethods().removeAll(shouldDeleteMethodsFromFlow);
        flowRepository.save(flowEntity);
        flowEntity.getServiceVersions().addAll(shouldAddServiceVersionToFlow);
        flowEntity.getMethods().addAll(shouldAddMethodsToFlow);
        flowRepository.save(flowEntity);
    }

    /**
     * Shared lookup by id for update, get, changeStatus and updateUsesByFlow; it throws a plain
     * Exception "flow not found" when nothing matches.
     */
    private FlowEntity getFlowEntity(long id) throws Exception {
        Optional<FlowEntity> flowEntityOptional = flowRepository.findById(id);
        if (!flowEntityOptional.isPresent())
            throw new Exception("flow not found");
        return flowEntityOptional.get();
    }
}
