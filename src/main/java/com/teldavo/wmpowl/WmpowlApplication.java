/*
 * Starts the Spring Boot application from main, with component scanning, auto-configuration and
 * scheduled-task support turned on by the annotations on this class.
 */
package com.teldavo.wmpowl;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.web.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class WmpowlApplication extends SpringBootServletInitializer {

	public static void main(String[] args) {
		SpringApplication.run(WmpowlApplication.class, args);
	}
}
