/*
 * Tests the orm:autoconfig element: the SessionFactory from orm-context.xml saves a Note and reads
 * it back, and an unreadable hibernateProperties location must stop the context with a
 * BeanDefinitionStoreException caused directly by a DAOSupportException.
 */
package com.ibm.iframeworks.core.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

public class HibernateAutoConfigTest {

	@Test
	public void sessionFactorySavesAndReadsBack() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("orm-context.xml");
		SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
		Session session = sessionFactory.openSession();
		session.beginTransaction();
		session.save(new Note(1L, "saved"));
		session.getTransaction().commit();
		session.close();

		// A second session starts with an empty first-level cache, so the title is read from the
		// database, not from the saving session.
		session = sessionFactory.openSession();
		assertEquals("saved", ((Note) session.get(Note.class, 1L)).getTitle());
		session.close();
		context.close();
	}

	@Test
	public void unreadableHibernatePropertiesStopTheContext() {
		// The snippet names a dataSource bean it never defines; the expected
		// BeanDefinitionStoreException comes while definitions are read, before beans are created.
		String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:orm='http://www.ibm.com/schema/iframeworks/orm'"
				+ " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-3.2.xsd"
				+ " http://www.ibm.com/schema/iframeworks/orm http://www.ibm.com/schema/iframeworks/orm/iframeworks-orm.xsd'>"
				+ "<orm:autoconfig id='sessionFactory' dataSource='dataSource'>"
				+ "<orm:property name='hibernateProperties' location='classpath:nosuch.properties'/></orm:autoconfig></beans>";
		try {
			new GenericXmlApplicationContext(new ByteArrayResource(xml.getBytes())).close();
			fail("started without its hibernate properties");
		} catch (BeanDefinitionStoreException expected) {
			assertTrue(expected.getCause() instanceof DAOSupportException);
		}
	}
}
