/*
 * Boots the whole Spring context and checks in information_schema that schema core holds the six
 * tables the entity mappings name.
 */
package com.valdetra.integropiacore;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest
class IntegropiaOssApplicationTests {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void startsAndCreatesTheCoreTables() {
        List<String> tables = jdbcTemplate.queryForList(
                "select table_name from information_schema.tables where table_schema = ?", String.class, "core");
        // contains accepts extra tables, so other tables in core do not fail the test.
        assertThat(tables).contains("tbl_service", "tbl_service_version", "tbl_method", "tbl_flow",
                "tbl_service_version_flow", "tbl_method_flow");
    }
}
