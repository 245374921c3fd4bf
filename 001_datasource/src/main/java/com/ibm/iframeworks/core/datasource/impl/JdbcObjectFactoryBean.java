/*
 * Spring factory bean that builds one pooled JDBC data source from settings injected by setters,
 * choosing c3p0, DBCP or Proxool by jdbcPoolType. The container sets the properties, then
 * afterPropertiesSet builds the pool through the inner JdbcObjectProxyFactory, and getObject hands
 * out that same instance. close shuts down whichever pool was built and is registered by the
 * autoconfig parser as the destroy method.
 */
package com.ibm.iframeworks.core.datasource.impl;

import com.ibm.iframeworks.core.datasource.DataSourceException;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.lang.StringUtils;
import org.logicalcobwebs.proxool.ProxoolDataSource;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class JdbcObjectFactoryBean implements FactoryBean,InitializingBean{

    /**
     * Holds the built pool; it stays null until afterPropertiesSet runs, so getObjectType reports
     * null before then.
     */
    private Object jdbcObject;

    private String jdbcPoolType;
    private Properties extProperties;
    private String dbDrivers;

    private String username;
    private String password;
    private String jdbcUrl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getDbDrivers() {
        return dbDrivers;
    }

    public void setDbDrivers(String dbDrivers) {
        this.dbDrivers = dbDrivers;
    }

    public Properties getExtProperties() {
        return extProperties;
    }

    public void setExtProperties(Properties extProperties) {
        this.extProperties = extProperties;
    }

    public Object getObject() throws Exception {
        return this.jdbcObject;
    }

    public String getJdbcPoolType() {
        return jdbcPoolType;
    }

    public void setJdbcPoolType(String jdbcPoolType) {
       this.jdbcPoolType=jdbcPoolType;
    }

    public Class getObjectType() {
        return this.jdbcObject==null ? null : this.jdbcObject.getClass();
    }

    public boolean isSingleton() {
        return true;
    }

    /**
     * jdbcPoolType must be set before this runs; the match is exact and case-sensitive, and any
     * other value fails with the type named in the message.
     */
    public void afterPropertiesSet() throws Exception {
        JdbcObjectProxyFactory jopf=new JdbcObjectProxyFactory();
        if(this.jdbcPoolType.equals("c3p0")){
            this.jdbcObject=jopf.createC3p0ObjectProxy(this);
        }
        else if(this.jdbcPoolType.equals("dbcp")){
            this.jdbcObject=jopf.createDbcpObjectProxy(this);
        }
        else if(this.jdbcPoolType.equals("proxool")){
            this.jdbcObject=jopf.createProxoolObjectProxy(this);
        }
        else{
          throw new DataSourceException(StringUtils.join(new Object[]{"Database Connection Pool Error! Can not find the \"",this.jdbcPoolType,"\" Pool!"}));
        }
    }

    /**
     * Each check runs on its own, so only the branch matching the built pool type acts, and with
     * no pool built nothing happens. A Proxool pool is removed only while its alias is still
     * registered, so a repeated close skips the removal.
     */
    public void close() throws Exception{
        if(this.jdbcObject instanceof ComboPooledDataSource){
            ((ComboPooledDataSource)this.jdbcObject).close();
        }
        if(this.jdbcObject instanceof BasicDataSource){
            ((BasicDataSource)this.jdbcObject).close();
        }
        if(this.jdbcObject instanceof ProxoolDataSource){
            String alias=((ProxoolDataSource)this.jdbcObject).getAlias();
            if(Arrays.asList(ProxoolFacade.getAliases()).contains(alias)){
                ProxoolFacade.removeConnectionPool(alias);
            }
        }
    }

    /**
     * Each create method first applies extProperties and then sets driver, user, password and URL,
     * so those explicit values replace any same-named entries from the properties file.
     */
    private class JdbcObjectProxyFactory{

        public Object createC3p0ObjectProxy(JdbcObjectFactoryBean job) throws Exception {
            ComboPooledDataSource cpds=ComboPooledDataSourceFactory.createDataSource(job.extProperties);
            cpds.setDriverClass(job.dbDrivers);
            cpds.setUser(job.username);
            cpds.setPassword(job.password);
            cpds.setJdbcUrl(job.jdbcUrl);
            return cpds;
        }
        public Object createDbcpObjectProxy(JdbcObjectFactoryBean job) throws Exception {
            // DBCP's own factory reads the properties by the keys it recognises instead of setting
            // them through bean reflection.
            BasicDataSource bds=(BasicDataSource)BasicDataSourceFactory.createDataSource(job.extProperties);
            bds.setDriverClassName(job.dbDrivers);
            bds.setUsername(job.username);
            bds.setPassword(job.password);
            bds.setUrl(job.jdbcUrl);
            return bds;
        }
        public Object createProxoolObjectProxy(JdbcObjectFactoryBean job) throws Exception{
            ProxoolDataSource pds=ProxoolDataSourceFactory.createDataSource(job.extProperties);
            pds.setDriver(job.dbDrivers);
            pds.setDriverUrl(job.jdbcUrl);
            pds.setUser(job.username);
            pds.setPassword(job.password);            
            return pds;
        }
    }
}
