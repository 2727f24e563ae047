/*
 * Sets up Spring transaction management by hand: a primary DataSource taken from ContextManager, a
 * DataSourceTransactionManager over it, an annotation-based attribute source with a superclass
 * fallback, and four infrastructure advisors that share that source. The auto-proxy creator wraps
 * matching beans with these advisors, ordered 0, 100, 200 and 300, so the transaction interceptor
 * is outermost, followed by connection-prepare, deadlock-handle and e-signature advice. Bean
 * methods here call one another; in a @Configuration class those calls return the container's
 * single bean, so every advisor and the interceptor use the same attribute source and transaction
 * manager.
 */
package com.lorlator.appl.mvcsupport.config;

import com.lorlator.appl.mvcsupport.interceptor.transaction.ConnectionPrepareInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.transaction.DeadlockHandleInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.transaction.ESignatureDbContextInterceptor;
import com.lorlator.core.ContextManager;

import java.lang.reflect.AnnotatedElement;

import javax.sql.DataSource;

import org.springframework.aop.framework.autoproxy.InfrastructureAdvisorAutoProxyCreator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Role;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.annotation.SpringTransactionAnnotationParser;
import org.springframework.transaction.annotation.TransactionAnnotationParser;
import org.springframework.transaction.interceptor.BeanFactoryTransactionAttributeSourceAdvisor;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionInterceptor;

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

	@Bean
	@Primary
	public DataSource getDataSource()
	{
		// The pool comes from ContextManager using the data source settings in its system config;
		// @Primary makes it the one injected wherever a DataSource is required.
		return (cm.getDataSource(cm.getSystemConfig().getDataSourceSettings()));
	}

	@Bean
	@Primary
	public PlatformTransactionManager transactionManager() 
	{
		DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
		// Calls the bean method, so the manager uses the same container-managed DataSource rather
		// than a second one.
		transactionManager.setDataSource(getDataSource());
		return transactionManager;
	}

	@Bean
	public TransactionAttributeSource transactionAttributeSource()
	{
		return new AnnotationTransactionAttributeSource(new TransactionAnnotationParser ()
		{
			private final SpringTransactionAnnotationParser delegate = new SpringTransactionAnnotationParser();

			public TransactionAttribute parseTransactionAnnotation(AnnotatedElement element)
			{
				// Spring's own parser reads a transaction annotation on the element itself and
				// returns null when there is none.
				TransactionAttribute attribute = delegate.parseTransactionAnnotation(element);
				// Fall back to the superclass annotation of a class
				if (attribute == null && element instanceof Class && ((Class<?>) element).getSuperclass() != null)
				{
					// Only one level is checked: for C extends B extends A with the annotation
					// only on A, both lookups return null and C gets no transaction attribute;
					// methods never take this fallback.
					attribute = delegate.parseTransactionAnnotation(((Class<?>) element).getSuperclass());
				}
				return attribute;
			}
    	});
	}

	@Bean
	public InfrastructureAdvisorAutoProxyCreator advisorAutoProxyCreator() {
		// This creator considers only advisors with the infrastructure role, which is why each
		// advisor bean below is marked ROLE_INFRASTRUCTURE.
		return new InfrastructureAdvisorAutoProxyCreator();
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public TransactionInterceptor transactionInterceptor()
	{
		TransactionInterceptor interceptor = new TransactionInterceptor();
		interceptor.setTransactionAttributeSource(transactionAttributeSource());
		// Binds the interceptor to the single DataSourceTransactionManager, so annotated calls
		// begin and commit through that manager's DataSource.
		interceptor.setTransactionManager(transactionManager());
		return interceptor;
	}

	/**
	 * Uses the bean name under which Spring's annotation-driven transaction support registers its
	 * advisor, so this advisor holds that name.
	 */
	@Bean(name = "org.springframework.transaction.config.internalTransactionAdvisor")
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public BeanFactoryTransactionAttributeSourceAdvisor transactionAdvisor() {
		BeanFactoryTransactionAttributeSourceAdvisor advisor = new BeanFactoryTransactionAttributeSourceAdvisor();
		advisor.setTransactionAttributeSource(transactionAttributeSource());
		advisor.setAdvice(transactionInterceptor());
		// Lowest order value gives highest precedence, so the transaction is begun before the
		// advisors ordered 100, 200 and 300 run and is ended after they return.
		advisor.setOrder(0);
		return advisor;
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public BeanFactoryTransactionAttributeSourceAdvisor supplyTxConnectionAdvisor()
	{
		BeanFactoryTransactionAttributeSourceAdvisor advisor = new BeanFactoryTransactionAttributeSourceAdvisor();
		advisor.setTransactionAttributeSource(transactionAttributeSource());
		advisor.setAdvice(connectionPrepareInterceptor);
		// Runs inside the transaction opened by the order-0 advisor and outside the deadlock and
		// e-signature advice.
		advisor.setOrder(100);
		return advisor;
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public BeanFactoryTransactionAttributeSourceAdvisor deadlockHandleAdvisor()
	{
		BeanFactoryTransactionAttributeSourceAdvisor advisor = new BeanFactoryTransactionAttributeSourceAdvisor();
		advisor.setTransactionAttributeSource(transactionAttributeSource());
		advisor.setAdvice(this.deadlockHandleInterceptor);
		// Because the same attribute source is used, this advice applies to exactly the join
		// points that the transaction advisor applies to.
		advisor.setOrder(200);
		return advisor;
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public BeanFactoryTransactionAttributeSourceAdvisor eSignatureDbContextAdvisor()
	{
		BeanFactoryTransactionAttributeSourceAdvisor advisor = new BeanFactoryTransactionAttributeSourceAdvisor();
		advisor.setTransactionAttributeSource(transactionAttributeSource());
		advisor.setAdvice(eSignatureDbContextInterceptor);
		// Highest order value, so this advice sits innermost, closest to the target method.
		advisor.setOrder(300);
		return advisor;
	}

}
