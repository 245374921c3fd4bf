/*
 * Builds a Spring bean definition for a Hibernate LocalSessionFactoryBean from one XML element and
 * registers it under the element's id attribute. The dataSource attribute becomes a reference to
 * another bean, which the container resolves when it creates the session factory. Child elements
 * are matched by their name attribute: configLocations resolves a resource pattern into resources,
 * and hibernateProperties merges every matching file into one Properties object. I/O failures
 * surface as DAOSupportException.
 */
package com.ibm.iframeworks.core.orm.config;

import com.ibm.iframeworks.core.orm.DAOSupportException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HibernateBeanDefinitionParser implements BeanDefinitionParser {

	public static final String XSD_CONFIGLOCATIONS="configLocations";
	public static final String XSD_HIBERNATEPROPERTIES="hibernateProperties";
	public BeanDefinition parse(Element element, ParserContext parserContext) {
		
		//create new bean (LocalSessionFactoryBean)
		RootBeanDefinition def  = new RootBeanDefinition(LocalSessionFactoryBean.class);
		//get id
		String id = element.getAttribute("id");
		//register bean
		BeanDefinitionHolder idHolder = new BeanDefinitionHolder(def, id);
		// The definition is registered before its properties are set, and the values added below
		// go into this same def object.
		BeanDefinitionReaderUtils.registerBeanDefinition(idHolder, parserContext.getRegistry());

		//get property values	
		MutablePropertyValues propertyValues = def.getPropertyValues();

		//Dep Injection
		
		//Datasource
		propertyValues.addPropertyValue("dataSource", setupDataSource(element, parserContext));
		
		//configLocations
		PathMatchingResourcePatternResolver pr = new PathMatchingResourcePatternResolver();
		
		//loop through Resources(children)
		NodeList nodelist = element.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			// Text and comment nodes between children are skipped, and child elements whose name
			// matches neither constant are ignored.
			if (node.getNodeType() == Element.ELEMENT_NODE) {
				Element e = (Element) node;
				System.out.println(e.getAttribute("name") + "!!!!2321323123123");
				if(e.getAttribute("name").equals(XSD_CONFIGLOCATIONS)){
					try {
						// The location may be a pattern, so one child can yield several resources,
						// such as every matching file on the classpath.
						propertyValues.addPropertyValue(XSD_CONFIGLOCATIONS, pr.getResources(e.getAttribute("location")));
					} catch (IOException e1) {
						throw new DAOSupportException(e1);
					}
				}else if(e.getAttribute("name").equals(XSD_HIBERNATEPROPERTIES)){
					//throws FileNotFoundException
					try {
						propertyValues.addPropertyValue(XSD_HIBERNATEPROPERTIES, getPropertiesFile(e.getAttribute("location")));
					} catch (FileNotFoundException e1) {
						throw new DAOSupportException(e1);
					}
					
				}
			 
			}
		}
		return def;
	}

	/**
	 * Loads each matching resource into one Properties in resolution order, so a key found in two
	 * files keeps the later file's value.
	 */
	protected Properties getPropertiesFile(String path)
			throws FileNotFoundException {
		PathMatchingResourcePatternResolver prpp = new PathMatchingResourcePatternResolver();
		Properties properties = new Properties();
			
		try {
			Resource[] confs = prpp.getResources(path);
			for (int i = 0; i < confs.length; i++) {
				Resource cf = confs[i];
				InputStream is = cf.getInputStream();
				try {
					properties.load(is);
				} finally {
					is.close();
				}
				}
			return properties;
			
		} catch (FileNotFoundException e1) {
			throw e1;
		} catch (IOException e1) {
			throw new DAOSupportException(e1);
		}
	}
	
	/**
	 * Reads only the dataSource attribute and does not use parserContext.
	 */
	protected RuntimeBeanReference setupDataSource(Element element, ParserContext parserContext) {
		return new RuntimeBeanReference(element.getAttribute("dataSource"));
		}
}
