/*
 * Checks the ds:autoconfig element three ways: the pooled DataSources from datasource-context.xml
 * all query H2, keep their configured settings and shut down with the context; connection-mode
 * jndi returns the DataSource bound at the given name; and malformed configurations stop startup.
 * load wraps a bean snippet in a beans root that declares the ds namespace and starts a context
 * from it, queryOne runs select 1 on one connection, and assertRejected requires a
 * DataSourceException somewhere in the failure's cause chain.
 */
package com.ibm.iframeworks.core.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.logicalcobwebs.proxool.ProxoolDataSource;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class AutoConfigDataSourceTest {

    @Test
    public void jdbcDataSourcesQueryH2ThroughEachPool() throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("datasource-context.xml");
        ComboPooledDataSource c3p0 = context.getBean("c3p0DataSource", ComboPooledDataSource.class);
        BasicDataSource dbcp = context.getBean("dbcpDataSource", BasicDataSource.class);
        ProxoolDataSource proxool = context.getBean("proxoolDataSource", ProxoolDataSource.class);
        // The same probe runs on the c3p0, DBCP and Proxool beans, so each pool must reach the
        // database and read back the single value 1.
        for (DataSource dataSource : new DataSource[] {c3p0, dbcp, proxool}) {
            assertEquals(1, queryOne(dataSource));
        }
        assertEquals("org.h2.Driver", c3p0.getDriverClass());
        assertEquals(20, c3p0.getMaxPoolSize());
        assertEquals(5, dbcp.getMaxActive());
        assertEquals(0, dbcp.getInitialSize());
        assertEquals("iframeworks", proxool.getAlias());
        // Closing the context must shut the pools: DBCP reports itself closed, and c3p0 must
        // refuse a new connection with an SQLException, which the empty catch accepts.
        context.close();
        assertTrue(dbcp.isClosed());
        try {
            c3p0.getConnection();
            fail("c3p0 pool still open");
        } catch (java.sql.SQLException expected) {
        }
    }

    @Test
    public void jndiDataSourceIsTheBoundOne() throws Exception {
        JdbcDataSource bound = new JdbcDataSource();
        bound.setURL("jdbc:h2:mem:jndi");
        // emptyActivatedContextBuilder clears earlier bindings and makes new InitialContext
        // instances use this mock tree, so a lookup of java:comp/env/jdbc/app during startup finds
        // this H2 source.
        SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/app", bound);
        GenericXmlApplicationContext context = load("<ds:autoconfig id='ds' connection-mode='jndi'>"
                + "<ds:property name='jndi-url' value='java:comp/env/jdbc/app'/></ds:autoconfig>");
        assertSame(bound, context.getBean("ds"));
        assertEquals(1, queryOne(context.getBean("ds", DataSource.class)));
        context.close();
        // An unbound name must fail the context with BeanCreationException, so the lookup has to
        // happen while the bean is created, not on first use.
        try {
            load("<ds:autoconfig id='ds' connection-mode='jndi'>"
                    + "<ds:property name='jndi-url' value='java:comp/env/jdbc/none'/></ds:autoconfig>");
            fail("started on an unbound name");
        } catch (BeanCreationException expected) {
        }
    }

    /**
     * Each snippet must fail with a DataSourceException: unknown connection-mode, jdbc without
     * jdbc-db, unknown jdbc-db, unknown pool name, and an ext-properties file missing from the
     * classpath.
     */
    @Test
    public void parserRejectsBadConfiguration() {
        String url = "<ds:property name='jdbc-url' value='jdbc:h2:mem:bad'/>";
        assertRejected("<ds:autoconfig id='ds' connection-mode='odbc'/>");
        assertRejected("<ds:autoconfig id='ds' connection-mode='jdbc'>" + url + "</ds:autoconfig>");
        assertRejected("<ds:autoconfig id='ds' connection-mode='jdbc'><ds:property name='jdbc-db' value='nosuchdb'/>"
                + url + "</ds:autoconfig>");
        assertRejected("<ds:autoconfig id='ds' connection-mode='jdbc'><ds:property name='jdbc-db' value='h2'/>"
                + "<ds:property name='jdbc-connection-pool' value='nosuchpool'/>" + url + "</ds:autoconfig>");
        assertRejected("<ds:autoconfig id='ds' connection-mode='jdbc'><ds:property name='jdbc-db' value='h2'/>"
                + "<ds:property name='jdbc-connection-pool-ext-properties' value='classpath:nosuch-ext.properties'/>" + url + "</ds:autoconfig>");
    }

    private static GenericXmlApplicationContext load(String beans) {
        String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:ds='http://www.ibm.com/schema/iframeworks/datasource'"
                + " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-3.2.xsd"
                + " http://www.ibm.com/schema/iframeworks/datasource http://www.ibm.com/schema/iframeworks/datasource/iframeworks-datasource.xsd'>"
                + beans + "</beans>";
        return new GenericXmlApplicationContext(new ByteArrayResource(xml.getBytes()));
    }

    /**
     * next() is unchecked because select 1 always yields one row; finally closes the connection
     * even when the query throws.
     */
    private static int queryOne(DataSource dataSource) throws Exception {
        Connection connection = dataSource.getConnection();
        try {
            ResultSet resultSet = connection.createStatement().executeQuery("select 1");
            resultSet.next();
            return resultSet.getInt(1);
        } finally {
            connection.close();
        }
    }

    private static void assertRejected(String beans) {
        try {
            load(beans).close();
            // fail throws AssertionError, an Error rather than a RuntimeException, so it escapes
            // the catch below and a wrongly accepted snippet fails the test.
            fail("accepted: " + beans);
        } catch (RuntimeException e) {
            // The DataSourceException may sit under Spring's own exceptions, so the chain is
            // walked until one appears or the chain ends in null.
            Throwable cause = e;
            while (cause != null && !(cause instanceof DataSourceException)) {
                cause = cause.getCause();
            }
            assertTrue("no DataSourceException for " + beans + ": " + e, cause != null);
        }
    }
}
