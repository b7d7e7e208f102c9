/*
 * Runs the method and flow jobs against a real Spring context and database. createOrders builds a
 * service with two versions and their methods, createFlow adds a flow, and uses builds the nested
 * map that updateUsesByFlow reads. The tests then check results through the read jobs, such as
 * per-method flow counts and the versions a flow uses, rather than through the entities. Each test
 * creates its own rows under a fresh business entity id, so no order between tests is needed.
 */
package com.valdetra.integropiacore.service;

import com.valdetra.integropiacore.dto.Flow;
import com.valdetra.integropiacore.dto.Method;
import com.valdetra.integropiacore.dto.Service;
import com.valdetra.integropiacore.dto.ServiceVersion;
import com.valdetra.integropiacore.dto.ServiceVersionUsed;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;
import static org.assertj.core.api.Assertions.tuple;

/**
 * Jobs of MethodService, FlowService and the flow queries of ServiceVersionService; each test works
 * in a business entity of its own.
 */
@SpringBootTest
class MethodFlowJobsTests {

    @Autowired
    private NewServiceService services;

    @Autowired
    private ServiceVersionService versions;

    @Autowired
    private MethodService methods;

    @Autowired
    private FlowService flows;

    /**
     * JUnit makes a new instance per test method by default, so each test gets its own business
     * entity id and rows from other tests stay out of its queries.
     */
    private final long be = System.nanoTime();
    /**
     * Set by createOrders; the tests that use these fields call it first.
     */
    private long serviceId;
    private long v1;
    private long v2;

    /**
     * A service "orders" with version 1.0 (methods list, get) and 2.0 (method list).
     */
    private void createOrders() throws Exception {
        var service = new Service("orders", new ServiceVersion("{\"v\":1}", 1, 0));
        service.setBusinessEntityId(be);
        serviceId = services.create(service);
        // create returns only the service id, so the id of the first version is read back by its
        // "1.0" version string.
        v1 = services.getSpecificVersion(serviceId, "1.0").getVersions().get(0).getId();
        v2 = versions.createServiceVersion(serviceId, new ServiceVersion("{\"v\":2}", 2, 0));
        methods.createMethods(v1, List.of(new Method("list", "List"), new Method("get", "Get")));
        methods.createMethods(v2, List.of(new Method("list", "List")));
    }

    private long createFlow() {
        var flow = new Flow("nightly", "{}");
        flow.setBusinessEntityId(be);
        return flows.create(flow);
    }

    /**
     * Builds business entity id to "name:major.minor" key to method names, e.g. uses("orders:1.0",
     * "list") gives {be={orders:1.0=[list]}}.
     */
    private HashMap<Long, HashMap<String, HashSet<String>>> uses(String key, String... methodNames) {
        var byService = new HashMap<String, HashSet<String>>();
        byService.put(key, new HashSet<>(Set.of(methodNames)));
        var uses = new HashMap<Long, HashMap<String, HashSet<String>>>();
        uses.put(be, byService);
        return uses;
    }

    @Test
    void updateMethodsRemovesAddsAndKeepsTitles() throws Exception {
        createOrders();

        // "list" exists and keeps its old title "List", "get" is not listed and goes, and "put" is
        // new and is added.
        methods.updateMethods(v1, List.of(new Method("list", "new title"), new Method("put", "Put")));

        assertThat(methods.getAllServiceVersionMethodsMap(List.of(be)).get(v1))
                .extracting(Method::getName, Method::getTitle)
                .containsExactlyInAnyOrder(tuple("list", "List"), tuple("put", "Put"));
    }

    @Test
    void methodsMapGroupsByServiceVersion() throws Exception {
        createOrders();

        Map<Long, List<Method>> map = methods.getAllServiceVersionMethodsMap(List.of(be));
        assertThat(map).containsOnlyKeys(v1, v2);
        assertThat(map.get(v1)).extracting(Method::getName).containsExactlyInAnyOrder("list", "get");
        assertThat(map.get(v2)).extracting(Method::getName).containsExactly("list");
    }

    @Test
    void flowCreateGetUpdateAndStatus() throws Exception {
        long id = createFlow();
        // A new flow starts active.
        assertThat(flows.get(id).isActive()).isTrue();

        var flow = flows.get(id);
        flow.setName("hourly");
        flow.setDescriptionJson("{\"a\":1}");
        flows.update(flow);
        flows.changeStatus(id, false);

        Flow stored = flows.get(id);
        assertThat(stored.getName()).isEqualTo("hourly");
        assertThat(stored.getDescriptionJson()).isEqualTo("{\"a\":1}");
        assertThat(stored.getBusinessEntityId()).isEqualTo(be);
        assertThat(stored.isActive()).isFalse();
    }

    @Test
    void flowListsAndDelete() throws Exception {
        long first = createFlow();
        long second = createFlow();

        // getAll takes either a list of flow ids or one business entity id.
        assertThat(flows.getAll(List.of(first))).extracting(Flow::getId).containsExactly(first);
        assertThat(flows.getAll(be)).extracting(Flow::getId).containsExactlyInAnyOrder(first, second);
        flows.delete(first);
        assertThat(flows.getAll(be)).extracting(Flow::getId).containsExactly(second);
    }

    @Test
    void updateUsesByFlowLinksVersionsAndMethods() throws Exception {
        createOrders();
        long flowId = createFlow();
        long otherFlowId = createFlow();

        // The unknown name "missing" does not make the call throw.
        flows.updateUsesByFlow(flowId, uses("orders:1.0", "list", "missing"));
        flows.updateUsesByFlow(otherFlowId, uses("orders:1.0", "list"));

        // "list" is linked by both flows, hence 2, while "get" is linked by none.
        assertThat(methods.getAllWithUsedFlowCount(v1)).containsOnly(entry("list", 2), entry("get", 0));
        assertThat(versions.getUsedByFlow(flowId)).singleElement()
                .extracting(ServiceVersionUsed::getDescriptionJson, ServiceVersionUsed::getBusinessEntityId)
                .containsExactly("{\"v\":1}", be);
        // getInUsed lists only versions linked to some flow, so v2 is left out.
        assertThat(versions.getInUsed(serviceId)).extracting(ServiceVersion::getId).containsOnly(v1);
    }

    @Test
    void updateUsesByFlowRelinksAndUnlinks() throws Exception {
        createOrders();
        long flowId = createFlow();
        flows.updateUsesByFlow(flowId, uses("orders:1.0", "list", "get"));

        // A second call replaces the links: v1's methods drop to 0 and only v2 with its "list"
        // stays.
        flows.updateUsesByFlow(flowId, uses("orders:2.0", "list"));
        assertThat(versions.getUsedByFlow(flowId)).extracting(ServiceVersionUsed::getDescriptionJson).containsExactly("{\"v\":2}");
        assertThat(methods.getAllWithUsedFlowCount(v1)).containsOnly(entry("list", 0), entry("get", 0));
        assertThat(methods.getAllWithUsedFlowCount(v2)).containsOnly(entry("list", 1));

        // An empty map removes every link of the flow.
        flows.updateUsesByFlow(flowId, new HashMap<>());
        assertThat(versions.getUsedByFlow(flowId)).isEmpty();
        assertThat(methods.getAllWithUsedFlowCount(v2)).containsOnly(entry("list", 0));
    }

    @Test
    void unknownIdsThrowAndLeaveLinksAsTheyWere() throws Exception {
        createOrders();
        long flowId = createFlow();
        flows.updateUsesByFlow(flowId, uses("orders:1.0", "list"));

        // A failing call leaves the earlier links unchanged, as the next two checks show.
        assertThatThrownBy(() -> flows.updateUsesByFlow(flowId, uses("orders:3.0", "list"))).hasMessage("service version not found");
        assertThat(versions.getUsedByFlow(flowId)).extracting(ServiceVersionUsed::getDescriptionJson).containsExactly("{\"v\":1}");
        assertThat(methods.getAllWithUsedFlowCount(v1)).containsOnly(entry("list", 1), entry("get", 0));

        assertThatThrownBy(() -> flows.get(-1)).hasMessage("flow not found");
        // A fresh Flow has a null id, which also counts as not found.
        assertThatThrownBy(() -> flows.update(new Flow())).hasMessage("flow not found");
        assertThatThrownBy(() -> flows.changeStatus(-1, true)).hasMessage("flow not found");
        assertThatThrownBy(() -> flows.updateUsesByFlow(-1, new HashMap<>())).hasMessage("flow not found");
        // Even an empty method list throws when the version id is unknown.
        assertThatThrownBy(() -> methods.createMethods(-1, List.of())).hasMessage("service version not found");
    }
}
