/*
 * Binds the autoconfig element of this XML namespace to the parser that turns it into data source
 * bean definitions.
 */
package com.ibm.iframeworks.core.datasource.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Spring配置文件 命名空间
 */
public class AutoConfigDataSourceNamespaceHandler extends NamespaceHandlerSupport {

    @Override
    public void init() {
        registerBeanDefinitionParser("autoconfig", new AutoConfigDataSourceBeanDefinitionParser());
    }
}
