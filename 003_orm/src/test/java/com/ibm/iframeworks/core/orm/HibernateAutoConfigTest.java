package com.ibm.iframeworks.core.orm;

import static org.junit.Assert.assertEquals;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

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

		session = sessionFactory.openSession();
		assertEquals("saved", ((Note) session.get(Note.class, 1L)).getTitle());
		session.close();
		context.close();
	}
}
