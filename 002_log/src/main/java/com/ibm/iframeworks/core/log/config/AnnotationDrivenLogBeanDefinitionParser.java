/*
 * Handles the annotation-driven element by registering three infrastructure beans: a pointcut for
 * methods carrying LogAnnotation, a LogMonitorInterceptor, and an advisor that joins them. parse
 * first makes sure an auto-proxy creator exists. It then runs setupPointcut, setupInterceptor and
 * setupPointcutAdvisor in that order, because the advisor needs the bean names the first two
 * produce. The auto-proxy creator can then wrap matching beans so that annotated calls pass
 * through the interceptor.
 */
package com.ibm.iframeworks.core.log.config;

import com.ibm.iframeworks.core.log.LogAnnotation;
import com.ibm.iframeworks.core.log.impl.LogAnnotationMatchingPointcut;
import com.ibm.iframeworks.core.log.interceptor.LogMonitorInterceptor;

import org.springframework.aop.config.AopNamespaceUtils;
import org.springframework.aop.support.DefaultBeanFactoryPointcutAdvisor;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.w3c.dom.Element;

/**
 * 基于注解的日志配置BeanDefinitionParser
 */
public class AnnotationDrivenLogBeanDefinitionParser implements BeanDefinitionParser {

    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // Without an auto-proxy creator the advisor would be registered but no bean would be
        // proxied, so annotated methods would run without logging.
        AopNamespaceUtils.registerAutoProxyCreatorIfNecessary(parserContext, element);
                
        Object eleSource = parserContext.extractSource(element);
        
        // 设置一个标记注解的拦截点
        RuntimeBeanReference logPointcutBeanReference = setupPointcut(element, parserContext, eleSource);

        // 设置日志拦截器记录方法执行情况
        RuntimeBeanReference logInterceptorBeanReference = setupInterceptor(element, parserContext, eleSource);

        // 设置一个顾问链接两者
        setupPointcutAdvisor(element, parserContext, eleSource, logPointcutBeanReference, logInterceptorBeanReference);

        // Null is returned because every bean has already been registered directly in the
        // registry.
        return null;
    }
    
    protected RuntimeBeanReference setupPointcut(Element element, ParserContext parserContext,
    		Object eleSource) {
    	
    	RootBeanDefinition logPointcutDefinition = new RootBeanDefinition(LogAnnotationMatchingPointcut.class);
    	logPointcutDefinition.setSource(eleSource);
    	// ROLE_INFRASTRUCTURE marks these beans as framework internals rather than application
    	// beans.
    	logPointcutDefinition.setRole(RootBeanDefinition.ROLE_INFRASTRUCTURE);
    	ConstructorArgumentValues crv = new ConstructorArgumentValues();
    	// LogAnnotation.class is the single constructor argument, which picks the annotation the
    	// pointcut matches.
    	crv.addGenericArgumentValue(LogAnnotation.class);
    	logPointcutDefinition.setConstructorArgumentValues(crv);

    	XmlReaderContext readerContext = parserContext.getReaderContext();
    	// A generated name keeps the bean from clashing with user beans, and the returned
    	// reference carries that name on to the advisor.
    	String logPointcutName = readerContext.registerWithGeneratedName(logPointcutDefinition);
    	return new RuntimeBeanReference(logPointcutName);
    }
    
    protected RuntimeBeanReference setupInterceptor(Element element, ParserContext parserContext,
    		Object eleSource) {
    	RootBeanDefinition logInterceptorDefinition = new RootBeanDefinition(LogMonitorInterceptor.class);
    	logInterceptorDefinition.setSource(eleSource);
    	logInterceptorDefinition.setRole(RootBeanDefinition.ROLE_INFRASTRUCTURE);
    	XmlReaderContext readerContext = parserContext.getReaderContext();
    	String logInterceptorName = readerContext.registerWithGeneratedName(logInterceptorDefinition);
    	return new RuntimeBeanReference(logInterceptorName);
    }

    protected RuntimeBeanReference setupPointcutAdvisor(Element element, ParserContext parserContext, Object eleSource,
    		RuntimeBeanReference logPointcutBeanReference, RuntimeBeanReference logInterceptorBeanReference) {

    	RootBeanDefinition defaultLogAdvisorDefinition = new RootBeanDefinition(DefaultBeanFactoryPointcutAdvisor.class);
    	defaultLogAdvisorDefinition.setSource(eleSource);
    	defaultLogAdvisorDefinition.setRole(RootBeanDefinition.ROLE_INFRASTRUCTURE);
    	MutablePropertyValues propertyValues = defaultLogAdvisorDefinition.getPropertyValues();
    	// The interceptor is given by name rather than by reference, so
    	// DefaultBeanFactoryPointcutAdvisor looks it up in the bean factory only when the advice
    	// is first needed.
    	propertyValues.addPropertyValue("adviceBeanName", logInterceptorBeanReference.getBeanName());
    	propertyValues.addPropertyValue("pointcut", logPointcutBeanReference);

    	// The order attribute is copied as a string and Spring converts it to the advisor's int
    	// order, for example order="1". When the attribute is absent, the advisor keeps its
    	// default order.
    	if (element.hasAttribute("order")) {
    		propertyValues.addPropertyValue("order", element.getAttribute("order"));
    	}

    	BeanDefinitionRegistry registry = parserContext.getRegistry();
    	// The advisor takes the fixed name LogMonitor instead of a generated one, and parse does
    	// not use the returned reference.
    	registry.registerBeanDefinition("LogMonitor", defaultLogAdvisorDefinition);
    	
    	return new RuntimeBeanReference("LogMonitor");
    }

}
