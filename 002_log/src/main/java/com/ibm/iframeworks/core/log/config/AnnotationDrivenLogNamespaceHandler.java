/*
 * Maps the annotation-driven XML element to AnnotationDrivenLogBeanDefinitionParser, which
 * registers the logging beans when Spring reads the element.
 */
package com.ibm.iframeworks.core.log.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * 配置基于注解方式日志的命名空间处理器
 */
public class AnnotationDrivenLogNamespaceHandler extends NamespaceHandlerSupport {

	@Override
	public void init() {
		registerBeanDefinitionParser("annotation-driven", new AnnotationDrivenLogBeanDefinitionParser());
	}

}
