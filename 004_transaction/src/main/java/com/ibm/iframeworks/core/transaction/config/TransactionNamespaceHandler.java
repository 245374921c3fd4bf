/*
 * Binds the autoconfig element of this namespace to TransactionBeanDefinitionParser, which parses
 * each such element.
 */
package com.ibm.iframeworks.core.transaction.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Registration of custom namespace handler
 *
 */
public class TransactionNamespaceHandler extends NamespaceHandlerSupport {
    /**
     * Register parsers
     */
    public void init() {
      registerBeanDefinitionParser("autoconfig", new TransactionBeanDefinitionParser());
    }
}
