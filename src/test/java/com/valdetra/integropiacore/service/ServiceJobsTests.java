/*
 * Checks the service and version jobs against a real Spring context and database, building each
 * service through create and reading results back through the get, list and duplicate-check jobs.
 * Names and titles carry the per-instance id be, and services go into business entities be and be
 * + 1, so list and duplicate checks see only rows this test made. Several tests pin down edge
 * behaviour, such as an empty versions list on update, version numbers left alone by
 * updateServiceVersion, and cascading delete.
 */
package com.valdetra.integropiacore.service;

import com.valdetra.integropiacore.dto.Method;
import com.valdetra.integropiacore.dto.Service;
import com.valdetra.integropiacore.dto.ServiceVersion;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Jobs of NewServiceService and ServiceVersionService; each test works in business entities of its
 * own, so rows from earlier runs do not count.
 */
@SpringBootTest
class ServiceJobsTests {

    @Autowired
    private NewServiceService services;

    @Autowired
    private ServiceVersionService versions;

    @Autowired
    private MethodService methods;

    /**
     * A new value for each test method, since JUnit makes a new instance per test by default.
     */
    private final long be = System.nanoTime();

    /**
     * The be suffix matters for hasDuplicateName and hasDuplicateTitle, whose one-argument forms
     * take no business entity.
     */
    private long create(String name, long businessEntityId, long userId) {
        var service = new Service(name + be, new ServiceVersion("{\"v\":1}", 1, 0));
        service.setBusinessEntityId(businessEntityId);
        service.setUserId(userId);
        service.setTitle("title " + name + be);
        return services.create(service);
    }

    @Test
    void createStoresTheServiceWithItsFirstVersion() throws Exception {
        long id = create("orders", be, 5);

        Service service = services.get(id);
        assertThat(service.getName()).isEqualTo("orders" + be);
        assertThat(service.getBusinessEntityId()).isEqualTo(be);
        // The first version is stored with its own generated id.
        assertThat(service.getVersions()).singleElement()
                .satisfies(v -> assertThat(v.getId()).isNotNull())
                .extracting(ServiceVersion::getMajorVersion, ServiceVersion::getMinorVersion, ServiceVersion::getDescriptionJson)
                .containsExactly(1, 0, "{\"v\":1}");
    }

    @Test
    void updateChangesFieldsAndLastVersionPicksTheGivenVersion() throws Exception {
        long id = create("orders", be, 5);
        long second = versions.createServiceVersion(id, new ServiceVersion("{\"v\":2}", 2, 0));

        Service service = services.get(id);
        service.setName("renamed" + be);
        service.setTitle("new title" + be);
        service.setInfo("info");
        service.setLastVersionId(second);
        // An empty versions list does not delete stored versions: both are still there after
        // update.
        service.setVersions(List.of());
        services.update(service);

        Service stored = services.get(id);
        assertThat(stored.getName()).isEqualTo("renamed" + be);
        assertThat(stored.getTitle()).isEqualTo("new title" + be);
        assertThat(stored.getInfo()).isEqualTo("info");
        assertThat(stored.getVersions()).hasSize(2);
        // getLastVersion and getAllWithLastVersion return just the version set as lastVersionId.
        assertThat(services.getLastVersion(id).getVersions()).extracting(ServiceVersion::getId).containsExactly(second);
        assertThat(services.getAllWithLastVersion(List.of(be))).singleElement()
                .satisfies(s -> assertThat(s.getVersions()).extracting(ServiceVersion::getId).containsExactly(second));
    }

    @Test
    void getSpecificVersionFindsMajorMinorByIdAndByName() throws Exception {
        long id = create("orders", be, 5);
        versions.createServiceVersion(id, new ServiceVersion("{\"v\":2}", 2, 1));

        assertThat(services.getSpecificVersion(id, "2.1").getVersions()).singleElement()
                .extracting(ServiceVersion::getDescriptionJson).isEqualTo("{\"v\":2}");
        // The three-argument form finds the service by business entity and name instead of id.
        assertThat(services.getSpecificVersion(be, "orders" + be, "1.0").getVersions()).singleElement()
                .extracting(ServiceVersion::getDescriptionJson).isEqualTo("{\"v\":1}");
        // An unknown version gives an empty versions list, not an exception.
        assertThat(services.getSpecificVersion(id, "3.0").getVersions()).isEmpty();
        // A version string with no minor part, such as "2", ends in
        // ArrayIndexOutOfBoundsException.
        assertThatThrownBy(() -> services.getSpecificVersion(id, "2")).isInstanceOf(ArrayIndexOutOfBoundsException.class);
    }

    @Test
    void listsFilterByIdsBusinessEntitiesAndUserNewestFirst() throws Exception {
        long first = create("orders", be, 5);
        long second = create("stock", be, 6);
        long other = create("orders", be + 1, 5);

        assertThat(services.get(List.of(first, other))).extracting(Service::getId).containsExactlyInAnyOrder(first, other);
        // Newest first: other was created last, so it comes before second and first.
        assertThat(services.getAll(List.of(be, be + 1))).extracting(Service::getId).containsExactly(other, second, first);
        // With a user id, only services of user 5 remain.
        assertThat(services.getAll(List.of(be, be + 1), 5)).extracting(Service::getId).containsExactly(other, first);
        assertThat(services.getAll(be, 6)).extracting(Service::getId).containsExactly(second);
        // Looks up by business entity and name; the result carries its versions.
        Service byName = services.get(be + 1, "orders" + be);
        assertThat(byName.getId()).isEqualTo(other);
        assertThat(byName.getVersions()).hasSize(1);
    }

    @Test
    void duplicateChecksLeaveOutTheServiceItself() {
        long id = create("orders", be, 5);

        assertThat(services.hasDuplicateName("orders" + be)).isTrue();
        assertThat(services.hasDuplicateName("stock" + be)).isFalse();
        // Passing a service's own id leaves that service out, so it is not its own duplicate; any
        // other id, e.g. id + 1, still finds it.
        assertThat(services.hasDuplicateName(id, "orders" + be)).isFalse();
        assertThat(services.hasDuplicateName(id + 1, "orders" + be)).isTrue();
        assertThat(services.hasDuplicateTitle("title orders" + be)).isTrue();
        assertThat(services.hasDuplicateTitle(id, "title orders" + be)).isFalse();
        assertThat(services.hasDuplicateTitle(id + 1, "title orders" + be)).isTrue();
    }

    @Test
    void deleteRemovesTheServiceWithItsVersionsAndMethods() throws Exception {
        long id = create("orders", be, 5);
        // The first version id comes from get, since create returns only the service id.
        long versionId = services.get(id).getVersions().get(0).getId();
        methods.createMethods(versionId, List.of(new Method("list", "List orders")));

        // The later checks show the versions and methods go with the service.
        services.delete(id);

        assertThatThrownBy(() -> services.get(id)).hasMessage("service not found");
        assertThat(methods.getAllWithUsedFlowCount(versionId)).isEmpty();
        var version = new ServiceVersion("{}", 1, 0);
        version.setId(versionId);
        assertThatThrownBy(() -> versions.updateServiceVersion(version)).hasMessage("service version not found");
    }

    @Test
    void createAndUpdateServiceVersion() throws Exception {
        long id = create("orders", be, 5);
        long versionId = versions.createServiceVersion(id, new ServiceVersion("{\"v\":2}", 2, 0));

        // Major and minor 9.9 are given, yet the version is still found as "2.0" below, so update
        // keeps the numbers.
        var change = new ServiceVersion("{\"v\":3}", 9, 9);
        change.setId(versionId);
        change.setVersionDescription("second");
        versions.updateServiceVersion(change);

        assertThat(services.getSpecificVersion(id, "2.0").getVersions()).singleElement()
                .extracting(ServiceVersion::getDescriptionJson, ServiceVersion::getVersionDescription)
                .containsExactly("{\"v\":3}", "second");
        // A second 2.0 for the same service is refused.
        assertThatThrownBy(() -> versions.createServiceVersion(id, new ServiceVersion("{}", 2, 0)))
                .hasMessage("this version is already exists.");
    }

    @Test
    void unknownServicesThrow() {
        // Each lookup of an unknown service fails with the same message.
        assertThatThrownBy(() -> services.get(-1)).hasMessage("service not found");
        assertThatThrownBy(() -> services.get(be, "missing")).hasMessage("service not found");
        assertThatThrownBy(() -> services.getSpecificVersion(be, "missing", "1.0")).hasMessage("service not found");
        assertThatThrownBy(() -> versions.createServiceVersion(-1, new ServiceVersion("{}", 1, 0))).hasMessage("service not found");
    }
}
