package com.valdetra.integropiacore;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;

/**
 * Scanning the whole com.valdetra package picks up beans outside integropiacore; the properties
 * file must be on the classpath or startup fails.
 */
@SpringBootApplication(scanBasePackages = "com.valdetra")
@PropertySource("classpath:integropia-oss.properties")
public class IntegropiaOssApplication {

	public static void main(String[] args) {
		SpringApplication.run(IntegropiaOssApplication.class, args);
	}

}
