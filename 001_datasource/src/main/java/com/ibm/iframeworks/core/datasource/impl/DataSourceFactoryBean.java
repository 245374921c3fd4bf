/*
 * Spring factory bean that exposes, as a singleton, whatever DataSource was passed to
 * setDataSource; getObject returns null until that setter has run.
 */
package com.ibm.iframeworks.core.datasource.impl;

import javax.sql.DataSource;

import org.springframework.beans.factory.FactoryBean;

/**
 * 对外提供配置好的DataSource
 */
public class DataSourceFactoryBean implements FactoryBean {

    private DataSource dataSource;

    public Object getObject() throws Exception {
        return this.dataSource;
    }

    public Class getObjectType() {
        return DataSource.class;
    }

    public boolean isSingleton() {
        return true;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
