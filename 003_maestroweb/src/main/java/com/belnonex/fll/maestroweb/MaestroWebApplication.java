/*
 * Boots the Spring application; component scanning starts from this package, which picks up the
 * controllers in its subpackages.
 */
package com.belnonex.fll.maestroweb;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MaestroWebApplication {

	public static void main(String[] args) {
		SpringApplication.run(MaestroWebApplication.class, args);
	}

}
