package com.lorlator.appl.mvcsupport.config;

import com.lorlator.core.ContextManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.util.UrlPathHelper;

/**
 * Root of the DispatcherServlet's context: Spring MVC, the application's components (the REST
 * controllers, their services and interceptors, and the other configuration classes), and the
 * application's context as a bean. The controllers map full paths (/api/v1/...), so requests
 * are matched by their path within the application, not within the servlet's mapping.
 * The components are made on first use, so that one whose class or set-up fails fails only the
 * requests that reach it, on an error naming it, and not the start of the others.
 */
@Configuration
@EnableWebMvc
@ComponentScan(basePackages = "com.lorlator", lazyInit = true, excludeFilters = {
		// left out: it autowires interceptors whose static set-up cannot initialise, which would fail the dispatcher's start
		@ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = WebMvcInterceptorConfig.class) })
public class WebMvcDispatcherConfig implements WebMvcConfigurer {

	// Exposes the instance ContextManager.getInstance() gives as a bean, so components get it
	// injected.
	@Bean
	public ContextManager contextManager() {
		return ContextManager.getInstance();
	}

	@Override
	public void configurePathMatch(final PathMatchConfigurer configurer) {
		final UrlPathHelper urlPathHelper = new UrlPathHelper();
		urlPathHelper.setAlwaysUseFullPath(true);
		configurer.setUrlPathHelper(urlPathHelper);
	}
}
