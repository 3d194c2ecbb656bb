package com.belnonex.fll.maestroweb.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 
 * このBeanクラスはMaestroWebのWebMvc設定クラスです。
 * 
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

}
