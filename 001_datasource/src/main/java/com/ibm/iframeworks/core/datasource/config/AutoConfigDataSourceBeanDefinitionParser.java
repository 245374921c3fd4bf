/*
 * Turns an autoconfig XML element into Spring bean definitions: one DataSourceFactoryBean
 * registered under the element's id, plus a bean with a generated name that builds the actual data
 * source, linked to the first through a bean reference. The connection-mode attribute picks the
 * path. jdbc reads driver, database, URL, user, password, pool type and pool-extension entries
 * from child elements, then fills any gaps from bundled classpath properties files. jndi reads
 * only a JNDI name. Child elements are matched by their name attribute against the XSD_ constants,
 * their value attribute carries the setting, and getPropertiesFile loads every properties file the
 * parser reads.
 */
package com.ibm.iframeworks.core.datasource.config;

import com.ibm.iframeworks.core.datasource.DataSourceException;
import com.ibm.iframeworks.core.datasource.impl.DataSourceFactoryBean;
import com.ibm.iframeworks.core.datasource.impl.JndiObjectFactoryBean;
import com.ibm.iframeworks.core.datasource.impl.JdbcObjectFactoryBean;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AutoConfigDataSourceBeanDefinitionParser implements BeanDefinitionParser {

    /**
     * Names compared against each child element's name attribute; the same child's value attribute
     * supplies the setting.
     */
    public static final String XSD_DRIVERCLASS = "jdbc-driverclass";
    public static final String XSD_DB="jdbc-db";
    public static final String XSD_JDBCURL="jdbc-url";
    public static final String XSD_JNDIURL = "jndi-url";
    public static final String XSD_JDBCUSERNAME = "jdbc-username";
    public static final String XSD_JDBCPASSWORD = "jdbc-password";
    public static final String XSD_JDBCPOOLTYPE = "jdbc-connection-pool";
    public static final String XSD_JDBCPOOLTYPEEXTPROPERTIES="jdbc-connection-pool-ext-properties";

    /**
     * Maps a database name given by jdbc-db to a driver class name; the classpath* prefix makes
     * every matching copy on the classpath be read.
     */
    public static final String XSD_DBDRIVEPROPERTIES="classpath*:com/ibm/iframeworks/core/datasource/iframework-datasource-dbdrivers.properties";

    /**
     * Default pool settings, used only when no jdbc-connection-pool-ext-properties child is given;
     * the file chosen follows the pool type.
     */
    public static final String XSD_C3P0EXT="classpath*:com/ibm/iframeworks/core/datasource/iframeworks-datasource-default-c3p0.properties";
    public static final String XSD_DBCPEXT="classpath*:com/ibm/iframeworks/core/datasource/iframeworks-datasource-default-dbcp.properties";
    public static final String XSD_PROXOOLEXT="classpath*:com/ibm/iframeworks/core/datasource/iframeworks-datasource-default-proxool.properties";
    


    /**
     * 解析XML
     *
     * @param element element
     * @param parserContext parserContext
     * @return BeanDefinition
     */
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // The outer bean is registered under id before its dataSource property is set; the same
        // definition object is filled in afterwards.
        RootBeanDefinition def = new RootBeanDefinition(DataSourceFactoryBean.class);
        String id=element.getAttribute("id");
        String connectionmode=element.getAttribute("connection-mode");
        BeanDefinitionHolder idHolder = new BeanDefinitionHolder(def, id);
        BeanDefinitionReaderUtils.registerBeanDefinition(idHolder, parserContext.getRegistry());
        // The comparison is case-sensitive; a missing attribute reads as an empty string and falls
        // to the exception branch, as does any value other than jdbc or jndi.
        if(connectionmode.equals("jdbc")){
            def.getPropertyValues().addPropertyValue("dataSource", setupJdbcDataSource(element,parserContext));
        }
        else if(connectionmode.equals("jndi")){
            def.getPropertyValues().addPropertyValue("dataSource", setupjndiDataSource(element,parserContext));
        }
        else{
            throw new DataSourceException();
        }
      return def;
    }

    /**
     * 用jdbc方式设置DataSource
     *
     * @param element element
     * @param parserContext parserContext
     * @return RuntimeBeanReference
     */
    protected RuntimeBeanReference setupJdbcDataSource(Element element, ParserContext parserContext) {
        // Builds the JdbcObjectFactoryBean definition in two passes: first copy what the child
        // elements state, then fill in the pool type, pool properties and driver that were left
        // out.
        RootBeanDefinition def=new RootBeanDefinition(JdbcObjectFactoryBean.class);
        NodeList nodelist=element.getChildNodes();
        MutablePropertyValues propertyValues=def.getPropertyValues();
        String dbname=null;
        // Only element children count, so text and comment nodes between them are skipped; a
        // repeated name replaces the earlier value, and names matching no constant are ignored.
        for(int i=0;i<nodelist.getLength();i++){
            Node node=nodelist.item(i);
            if(node.getNodeType()==Node.ELEMENT_NODE){
                Element e=(Element)node;
                if(e.getAttribute("name").equals(XSD_DB)){
                    // The database name is not passed on as a bean property; it is kept only to
                    // look up a driver when no jdbc-driverclass child is given.
                    dbname=e.getAttribute("value");
                }
                else if(e.getAttribute("name").equals(XSD_DRIVERCLASS)){
                   propertyValues.addPropertyValue("dbDrivers", e.getAttribute("value"));
                }
                else if(e.getAttribute("name").equals(XSD_JDBCUSERNAME)){
                   propertyValues.addPropertyValue("username", e.getAttribute("value"));
                }
                else if(e.getAttribute("name").equals(XSD_JDBCPASSWORD)){
                   propertyValues.addPropertyValue("password", e.getAttribute("value"));
                }
                else if(e.getAttribute("name").equals(XSD_JDBCURL)){
                   propertyValues.addPropertyValue("jdbcUrl", e.getAttribute("value"));
                }
                else if(e.getAttribute("name").equals(XSD_JDBCPOOLTYPE)){
                   propertyValues.addPropertyValue("jdbcPoolType", e.getAttribute("value"));
                }
                else if(e.getAttribute("name").equals(XSD_JDBCPOOLTYPEEXTPROPERTIES)){
                    String path=e.getAttribute("value");
                    try {
                        // A path that cannot be found is reported with the path in the message;
                        // other read failures leave getPropertiesFile as DataSourceException.
                        propertyValues.addPropertyValue("extProperties", this.getPropertiesFile(path));
                    } catch (FileNotFoundException ex) {
                        throw new DataSourceException(StringUtils.join(new Object[]{"Can not find the \"",path,"\" connection pool ext file!"}));
                    }
                }
            }
        }
        // Pool type defaults to c3p0, so the default-file lookup below always has a type to
        // compare.
        if(!propertyValues.contains("jdbcPoolType")){
           propertyValues.addPropertyValue("jdbcPoolType", "c3p0"); 
        }
        // The comparisons are case-sensitive: a type of C3P0 gets no default file here and is then
        // rejected by JdbcObjectFactoryBean when it initialises.
        if(!propertyValues.contains("extProperties")){
            try {
                if(propertyValues.getPropertyValue("jdbcPoolType").getValue().equals("c3p0")){
                   propertyValues.addPropertyValue("extProperties", this.getPropertiesFile(XSD_C3P0EXT));
                }
                if(propertyValues.getPropertyValue("jdbcPoolType").getValue().equals("dbcp")){
                   propertyValues.addPropertyValue("extProperties", this.getPropertiesFile(XSD_DBCPEXT));
                }
                if(propertyValues.getPropertyValue("jdbcPoolType").getValue().equals("proxool")){
                    propertyValues.addPropertyValue("extProperties", this.getPropertiesFile(XSD_PROXOOLEXT));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // An explicit jdbc-driverclass wins; otherwise jdbc-db must be non-blank and is used
        // verbatim as a key in the drivers file.
        if(!propertyValues.contains("dbDrivers")){
            try {
                if(StringUtils.isBlank(dbname)){
                    throw new DataSourceException("Must have a database driver of the relevant property!");
                }
                propertyValues.addPropertyValue("dbDrivers", getDbDrivers(dbname));
            } catch (FileNotFoundException e) {
                e.printStackTrace();                
            }
        }
        
        XmlReaderContext readerContext=parserContext.getReaderContext();
        // close on JdbcObjectFactoryBean shuts down the pool it built when the container destroys
        // this bean.
        def.setDestroyMethodName("close");
        // The generated name keeps the inner beans of several autoconfig elements apart, and the
        // reference gives DataSourceFactoryBean the object the factory bean produces rather than
        // the factory itself.
        String dataSourceBeanName=readerContext.registerWithGeneratedName(def);
        return new RuntimeBeanReference(dataSourceBeanName);
        
    }

    /**
     * Reads the whole drivers file on each call and throws DataSourceException when dbname is not
     * a key in it.
     */
    protected String getDbDrivers(String dbname) throws FileNotFoundException {
        Properties properties=getPropertiesFile(XSD_DBDRIVEPROPERTIES);
        if(properties.containsKey(dbname)){
            return properties.getProperty(dbname);
        }
        else{
            throw new DataSourceException("Can not find the database driver!");
        }
    }

    /**
     * Loads every resource matching path into one Properties object in the order the resolver
     * returns them, so when two files define the same key the later one wins.
     * FileNotFoundException is rethrown so callers can report it in their own way; any other
     * IOException becomes a DataSourceException.
     */
    protected Properties getPropertiesFile(String path) throws FileNotFoundException {
        PathMatchingResourcePatternResolver prpp=new PathMatchingResourcePatternResolver();
        Properties properties=new Properties();
        try {
            Resource[] resources=prpp.getResources(path);
            for(int i=0;i<resources.length;i++){
                Resource resource=resources[i];
                InputStream is=resource.getInputStream();
                try {
                    properties.load(is);
                } finally {
                    // The stream is closed even when load fails.
                    is.close();
                }
            }
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw new DataSourceException(ex);
        }
        return properties;
    }

    /**
     * 用jndi方式设置DataSource
     *
     * @param element element
     * @param parserContext parserContext
     * @return RuntimeBeanReference
     */
    protected RuntimeBeanReference setupjndiDataSource(Element element, ParserContext parserContext) {
       // Only a jndi-url child is read; it sets jndiname, which the subclass passes on for
       // Spring's JNDI lookup.
       RootBeanDefinition def=new RootBeanDefinition(JndiObjectFactoryBean.class);
        NodeList nodelist=element.getChildNodes();
        MutablePropertyValues propertyValues=def.getPropertyValues();
        for(int i=0;i<nodelist.getLength();i++){
            Node node=nodelist.item(i);
            if(node.getNodeType()==Node.ELEMENT_NODE){
                Element e=(Element)node;
                if(e.getAttribute("name").equals(XSD_JNDIURL)){
                   propertyValues.addPropertyValue("jndiname", e.getAttribute("value"));
                }
            }
        }
        XmlReaderContext readerContext=parserContext.getReaderContext();
        String dataSourceBeanName=readerContext.registerWithGeneratedName(def);
        return new RuntimeBeanReference(dataSourceBeanName);
    }

}
