/*
 * Tests tx:autoconfig beans from tx-context.xml through one context shared by both tests, started
 * before and closed after the class. One test commits one Note save and rolls another back through
 * a HibernateTransactionManager; the other does the same with JDBC inserts through a
 * DataSourceTransactionManager, then checks that the other managers are wired to the
 * otherSessionFactory and otherDataSource beans.
 */
package com.ibm.iframeworks.core.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.iframeworks.core.orm.Note;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class TransactionAutoConfigTest {

  private static ClassPathXmlApplicationContext context;

  @BeforeClass
  public static void start() {
    context = new ClassPathXmlApplicationContext("tx-context.xml");
  }

  @AfterClass
  public static void stop() {
    context.close();
  }

  @Test
  public void hibernateTransactionsCommitAndRollBack() {
    // getBean with a class throws if the mode produced a different manager type, so this also
    // checks the type.
    PlatformTransactionManager transactionManager = context.getBean("transactionManager", HibernateTransactionManager.class);
    SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);

    TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
    // The test expects getCurrentSession to return the session of the open transaction, so this
    // save commits or rolls back with it.
    sessionFactory.getCurrentSession().save(new Note(10L, "committed"));
    transactionManager.commit(status);
    status = transactionManager.getTransaction(new DefaultTransactionDefinition());
    sessionFactory.getCurrentSession().save(new Note(11L, "rolled back"));
    transactionManager.rollback(status);

    // A fresh session reads the database: note 10 must exist and note 11 must not.
    Session session = sessionFactory.openSession();
    assertNotNull(session.get(Note.class, 10L));
    assertNull(session.get(Note.class, 11L));
    session.close();
  }

  @Test
  public void modesUseTheirOwnOrTheNamedResource() {
    PlatformTransactionManager transactionManager = context.getBean("jdbcTransactionManager", DataSourceTransactionManager.class);
    JdbcTemplate jdbcTemplate = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
    jdbcTemplate.execute("create table TX_ROW (ID int)");
    TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
    // The count of 1 holds only if jdbcTransactionManager manages this same dataSource bean, so
    // the template's inserts join its transaction and the second is undone.
    jdbcTemplate.update("insert into TX_ROW values (1)");
    transactionManager.commit(status);
    status = transactionManager.getTransaction(new DefaultTransactionDefinition());
    jdbcTemplate.update("insert into TX_ROW values (2)");
    transactionManager.rollback(status);
    assertEquals(1, jdbcTemplate.queryForInt("select count(*) from TX_ROW"));

    assertSame(context.getBean("otherSessionFactory"),
        context.getBean("otherHibernateTransactionManager", HibernateTransactionManager.class).getSessionFactory());
    assertSame(context.getBean("otherDataSource"),
        context.getBean("otherJdbcTransactionManager", DataSourceTransactionManager.class).getDataSource());
  }
}
