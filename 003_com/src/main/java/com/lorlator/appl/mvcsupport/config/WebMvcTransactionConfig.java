/*
 * Sets up JDBC transactions for annotated methods. It builds a primary DataSource taken from
 * ContextManager by the configured name, a DataSourceTransactionManager over it, and an attribute
 * source that adds a rollback rule for ApplicationException. Four advisors share that attribute
 * source, so they match the same annotated methods. InfrastructureAdvisorAutoProxyCreator applies
 * them because they carry the infrastructure role. Their order values 0, 100, 200 and 300 nest
 * them with the transaction outermost, then connection preparation, deadlock handling, and the
 * e-signature database context innermost.
 */
package com.lorlator.appl.mvcsupport.config;

import com.lorlator.appl.ApplicationException;
import com.lorlator.appl.mvcsupport.interceptor.transaction.ConnectionPrepareInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.transaction.DeadlockHandleInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.transaction.ESignatureDbContextInterceptor;
import com.lorlator.core.ContextManager;

import javax.sql.DataSource;

import org.springframework.aop.framework.autoproxy.InfrastructureAdvisorAutoProxyCreator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Role;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.annotation.SpringTransactionAnnotationParser;
import org.springframework.transaction.config.TransactionManagementConfigUtils;
import org.springframework.transaction.interceptor.BeanFactoryTransactionAttributeSourceAdvisor;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * Root for basic DataSource, Transaction, and AOP capabilities.
 *
 */
@Configuration
public class WebMvcTransactionConfig {

	@Autowired
	public ContextManager cm;

	@Autowired
	private ConnectionPrepareInterceptor connectionPrepareInterceptor;

	@Autowired
	private DeadlockHandleInterceptor deadlockHandleInterceptor;

	@Autowired
	private ESignatureDbContextInterceptor eSignatureDbContextInterceptor;

	/**
	 * Primary, so by-type DataSource injection picks this bean over others; the data source is
	 * chosen by the name in the ContextManager configuration.
	 */
	@Bean
	@Primary
	public DataSource getDataSource() {

		return cm.getDataSource(cm.getConfig().getDataSourceName());
	}


	@Bean
	@Primary
	public PlatformTransactionManager transactionManager() {

		DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
		// Inside a @Configuration class this call goes through Spring's proxy and returns the
		// singleton DataSource bean, not a new lookup.
		transactionManager.setDataSource(getDataSource());
		return transactionManager;
	}

	@Bean
	public TransactionAttributeSource transactionAttributeSource() {

		// every annotated transaction also rolls back on ApplicationException
		return new AnnotationTransactionAttributeSource(new SpringTransactionAnnotationParser() {

			@Override
			protected TransactionAttribute parseTransactionAnnotation(AnnotationAttributes attributes) {

				// The cast holds because Spring's parser builds a RuleBasedTransactionAttribute;
				// the new rule is appended after the rules from rollbackFor and noRollbackFor.
				RuleBasedTransactionAttribute rbta = (RuleBasedTransactionAttribute) super.parseTransactionAnnotation(attributes);
				rbta.getRollbackRules().add(new RollbackRuleAttribute(ApplicationException.class));
				return rbta;
			}
		});
	}

	/**
	 * Proxies beans only with advisors whose bean definition has ROLE_INFRASTRUCTURE, which is why
	 * each advisor below carries that role.
	 */
	@Bean
	public InfrastructureAdvisorAutoProxyCreator advisorAutoProxyCreator() {

		return new InfrastructureAdvisorAutoProxyCreator();
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public TransactionInterceptor transactionInterceptor() {

		TransactionInterceptor interceptor = new TransactionInterceptor();
		// Gets the same singleton attribute source and manager as the advisors, since these calls
		// also go through the configuration proxy.
		interceptor.setTransactionAttributeSource(transactionAttributeSource());
		interceptor.setTransactionManager(transactionManager());

		return interceptor;
	}

	/**
	 * Registered under Spring's standard transaction advisor bean name. Order 0 is the lowest
	 * here, so it wraps the other three advisors and the transaction is open before they run.
	 */
	@Bean(name = TransactionManagementConfigUtils.TRANSACTION_ADVISOR_BEAN_NAME)
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public BeanFactoryTransactionAttributeSourceAdvisor transactionAdvisor() {

		BeanFactoryTransactionAttributeSourceAdvisor advisor = new BeanFactoryTransactionAttributeSourceAdvisor();
		advisor.setTransactionAttributeSource(transactionAttributeSource());
		advisor.setAdvice(transactionInterceptor());
		advisor.setOrder(0);
		return advisor;
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public BeanFactoryTransactionAttributeSourceAdvisor supplyTxConnectionAdvisor() {

		BeanFactoryTransactionAttributeSourceAdvisor advisor = new BeanFactoryTransactionAttributeSourceAdvisor();
		advisor.setTransactionAttributeSource(transactionAttributeSource());
		advisor.setAdvice(connectionPrepareInterceptor);
		// Order 100 runs connection preparation inside the open transaction and before deadlock
		// handling.
		advisor.setOrder(100);
		return advisor;
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public BeanFactoryTransactionAttributeSourceAdvisor deadlockHandleAdvisor() {

		BeanFactoryTransactionAttributeSourceAdvisor advisor = new BeanFactoryTransactionAttributeSourceAdvisor();
		advisor.setTransactionAttributeSource(transactionAttributeSource());
		advisor.setAdvice(deadlockHandleInterceptor);
		// Order 200 runs inside the connection preparation advice and around the e-signature
		// advice.
		advisor.setOrder(200);
		return advisor;
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public BeanFactoryTransactionAttributeSourceAdvisor eSignatureDbContextAdvisor() {

		BeanFactoryTransactionAttributeSourceAdvisor advisor = new BeanFactoryTransactionAttributeSourceAdvisor();
		advisor.setTransactionAttributeSource(transactionAttributeSource());
		advisor.setAdvice(eSignatureDbContextInterceptor);
		// Order 300 is the highest, so this advice runs closest to the target method.
		advisor.setOrder(300);
		return advisor;
	}
}
