/*
 * Turns an autoconfig XML element into two bean definitions: a factory bean registered under the
 * element's id, and a transaction manager registered under a generated name.
 * setupTransactionManager picks the manager class from the transactionMode attribute and, for the
 * hibernate and jdbc modes, adds a session factory or data source reference. parse then puts a
 * reference to that manager into the factory's transactionManager property.
 */
package com.ibm.iframeworks.core.transaction.config;

import com.ibm.iframeworks.core.transaction.impl.TransactionManagerFactory;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.transaction.jta.OC4JJtaTransactionManager;
import org.springframework.transaction.jta.WebLogicJtaTransactionManager;
import org.springframework.transaction.jta.WebSphereUowTransactionManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse the namespace handler and setup transaction manager
 *
 */
public class TransactionBeanDefinitionParser implements BeanDefinitionParser {

	/** Name of namespace session factory attribute value */
	public static final String XSD_SESSIONFACTORY = "sessionFactory";
	
	/** Name of namespace data source attribute value */
	public static final String XSD_DATASOURCE = "dataSource";
	
	/**
	 * Create transaction manager factory bean to 
	 * setup transaction management
	 */
    public BeanDefinition parse(Element element, ParserContext parserContext) {
    	// Register the TransactionManagerFactory bean
        RootBeanDefinition def = new RootBeanDefinition(TransactionManagerFactory.class);
        String id = element.getAttribute("id");
        BeanDefinitionHolder idHolder = new BeanDefinitionHolder(def, id);
        // The factory definition is registered under the id read from the element, in the registry
        // that the parser context exposes.
        BeanDefinitionReaderUtils.registerBeanDefinition(idHolder, parserContext.getRegistry());
        
        // Add associated transaction manager
        MutablePropertyValues propertyValues = def.getPropertyValues();
        // The manager is passed by bean-name reference rather than as an inline definition, so the
        // container resolves it when the factory is built.
        propertyValues.addPropertyValue("transactionManager",  setupTransactionManager(element, parserContext));
        return def;
    }
    
    /**
     * Based on attribute values, setup the transaction manager
     */
    protected RuntimeBeanReference setupTransactionManager(Element element, ParserContext parserContext) {
    	// Get attribute value
    	String transactionMode = element.getAttribute("transactionMode");
    	// This stays null when transactionMode matches none of the checks below.
    	RootBeanDefinition def = null;
    	// Child nodes include text and other non-element nodes, which is why both loops test the
    	// node type before casting.
    	NodeList nodelist = element.getChildNodes();
    	
    	// Check for different transaction modes
    	if(transactionMode.equals("hibernate")) {
    	  // Check for associated session factory bean
      	def = new RootBeanDefinition(HibernateTransactionManager.class);
      	MutablePropertyValues propertyValues = def.getPropertyValues();
      	for(int i = 0 ; i < nodelist.getLength() ; i++) {
      	  Node node = nodelist.item(i);
      	  if (node.getNodeType() == Node.ELEMENT_NODE) {
      	    Element e = (Element)node;
      	    // Any child element with name="sessionFactory" counts, whatever its tag. For example,
      	    // name="sessionFactory" value="mySf" yields a reference to the bean mySf. If several
      	    // children match, each one is added in turn.
      	    if (e.getAttribute("name").equals(XSD_SESSIONFACTORY)) {
      	      propertyValues.addPropertyValue(XSD_SESSIONFACTORY, new RuntimeBeanReference(e.getAttribute("value")));
      	    }
      	  }
      	}
      	
      	// Add default session factory bean reference
      	if(!propertyValues.contains(XSD_SESSIONFACTORY)) {
      	  // With no matching child, the property falls back to a reference to a bean literally
      	  // named sessionFactory.
      	  propertyValues.addPropertyValue("sessionFactory", new RuntimeBeanReference(XSD_SESSIONFACTORY));
      	}
    	}
    	
    	// Each mode is checked with its own if rather than else-if. Because the mode strings all
    	// differ, at most one branch assigns def.
    	if(transactionMode.equals("jdbc")) {
      	// Check for associated data source factory bean
      	def = new RootBeanDefinition(DataSourceTransactionManager.class);
      	MutablePropertyValues propertyValues = def.getPropertyValues();
      	for(int i = 0 ; i < nodelist.getLength() ; i++) {
      	  Node node = nodelist.item(i);
      	  if (node.getNodeType() == Node.ELEMENT_NODE) {
      	    Element e = (Element)node;
      	    // This matches children by name="dataSource" and references the bean named in their
      	    // value attribute, as in the hibernate branch.
      	    if (e.getAttribute("name").equals(XSD_DATASOURCE)) {
      	      propertyValues.addPropertyValue(XSD_DATASOURCE, new RuntimeBeanReference(e.getAttribute("value")));
      	    }
      	  }
      	}
      	
      	// Add default data source factory bean reference
      	if(!propertyValues.contains(XSD_DATASOURCE)) {
      	  // With no matching child, the property falls back to a bean literally named dataSource.
      	  propertyValues.addPropertyValue("dataSource", new RuntimeBeanReference(XSD_DATASOURCE));
      	}
    	}
    	
    	// The comparison is exact and case-sensitive, so only "Jta" with a capital J selects this
    	// branch.
    	if(transactionMode.equals("Jta")) {
    	  // Use base transaction manager
      	def = new RootBeanDefinition(JtaTransactionManager.class);
    	}
    	
    	// WebSphere specific transaction manager
    	if(transactionMode.equals("websphere")) {
    		// The server-specific modes, like the Jta mode, set no property values on the
    		// definition.
    		def = new RootBeanDefinition(WebSphereUowTransactionManager.class);
    	}
    	
    	// WebLogic specific transaction manager
    	if(transactionMode.equals("weblogic")) {
    		def = new RootBeanDefinition(WebLogicJtaTransactionManager.class);
    	}
    	
    	// Oracle specific transaction manager
    	if(transactionMode.equals("oracle")) {
    		def = new RootBeanDefinition(OC4JJtaTransactionManager.class);
    	}
    	
    	XmlReaderContext readerContext = parserContext.getReaderContext();
    	// The reader context registers def under a name it generates, and that same name is
    	// returned here so the caller can reference the bean.
    	String beanName = readerContext.registerWithGeneratedName(def);
    	return new RuntimeBeanReference(beanName);
    }

}
