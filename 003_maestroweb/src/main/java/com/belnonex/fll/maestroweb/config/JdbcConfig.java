/*
 * Builds two data sources from the maestroweb.datasource.* and sotorrent.datasource.* properties
 * and wraps each in its own JdbcTemplate, so other code picks a database by bean name. dataSource1
 * is primary, so a DataSource injection point with no qualifier receives the maestroweb one.
 */
package com.belnonex.fll.maestroweb.config;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 
 * このBeanクラスは2つのデータベースへの JdbcTemplate を定義します。
 * jdbcTemplate1 は maestroweb、jdbcTemplate2 は sotorrent20_06 に接続します。
 * 
 */
@Configuration
public class JdbcConfig {

	@Bean
	@Primary
	public DataSource dataSource1(@Value("${maestroweb.datasource.url}") String url,
			@Value("${maestroweb.datasource.username}") String username,
			@Value("${maestroweb.datasource.password}") String password) {
		return DataSourceBuilder.create().url(url).username(username).password(password).build();
	}

	@Bean
	public DataSource dataSource2(@Value("${sotorrent.datasource.url}") String url,
			@Value("${sotorrent.datasource.username}") String username,
			@Value("${sotorrent.datasource.password}") String password) {
		return DataSourceBuilder.create().url(url).username(username).password(password).build();
	}

	@Bean
	public JdbcTemplate jdbcTemplate1(@Qualifier("dataSource1") DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}

	@Bean
	public JdbcTemplate jdbcTemplate2(@Qualifier("dataSource2") DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}
}
