/*
 * Registers the parser for the autoconfig element, so that element builds a Hibernate session
 * factory definition.
 */
package com.ibm.iframeworks.core.orm.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class HibernateNamespaceHandler extends NamespaceHandlerSupport {

	public void init() {
		registerBeanDefinitionParser("autoconfig", new HibernateBeanDefinitionParser());
	}
}
