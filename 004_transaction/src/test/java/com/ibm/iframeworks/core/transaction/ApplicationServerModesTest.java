/*
 * Starts tx:autoconfig once for each transactionMode and checks two things: which Spring
 * transaction manager class that mode yields, and that the manager drives transactions on one
 * Geronimo TransactionManagerImpl bound in a mock JNDI tree. complete begins a transaction through
 * the Spring manager, checks that Geronimo sees it active, registers a synchronization to capture
 * the final status, then commits or rolls back and checks that no transaction is left on the
 * thread.
 */
package com.ibm.iframeworks.core.transaction;

import static org.junit.Assert.assertEquals;

import com.ibm.wsspi.uow.UOWManagerFactory;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.transaction.jta.OC4JJtaTransactionManager;
import org.springframework.transaction.jta.WebLogicJtaTransactionManager;
import org.springframework.transaction.jta.WebSphereUowTransactionManager;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * The server's JNDI is played by SimpleNamingContextBuilder, its transaction system by the
 * served Geronimo manager and the stand-ins of the stubs module.
 */
public class ApplicationServerModesTest {

  @Test
  public void serverModesRunTransactionsOnTheServedManager() throws Exception {
    TransactionManagerImpl served = new TransactionManagerImpl();
    SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
    // The Geronimo manager is cast to UserTransaction, TransactionManager and
    // TransactionSynchronizationRegistry by the stubs, and java:comp/UserTransaction is where
    // Spring's JtaTransactionManager looks by default.
    jndi.bind("java:comp/UserTransaction", served);
    // Must follow the binding above, because getUOWManager looks up java:comp/UserTransaction at
    // once; java:comp/websphere/UOWManager is WebSphereUowTransactionManager's default lookup
    // name.
    jndi.bind("java:comp/websphere/UOWManager", UOWManagerFactory.getUOWManager());
    // modes and managers are parallel arrays: index i pairs a transactionMode value, spelled as
    // given here, with the class it must produce.
    String[] modes = {"Jta", "websphere", "weblogic", "oracle"};
    Class<?>[] managers = {JtaTransactionManager.class, WebSphereUowTransactionManager.class,
        WebLogicJtaTransactionManager.class, OC4JJtaTransactionManager.class};
    for (int i = 0; i < modes.length; i++) {
      String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
          + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:tx='http://www.ibm.com/schema/iframeworks/transaction'"
          + " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-3.2.xsd"
          + " http://www.ibm.com/schema/iframeworks/transaction http://www.ibm.com/schema/iframeworks/transaction/iframeworks-transaction.xsd'>"
          + "<tx:autoconfig id='transactionManager' transactionMode='" + modes[i] + "'/></beans>";
      GenericXmlApplicationContext context = new GenericXmlApplicationContext(new ByteArrayResource(xml.getBytes()));
      PlatformTransactionManager transactionManager = context.getBean("transactionManager", PlatformTransactionManager.class);
      assertEquals(modes[i], managers[i], transactionManager.getClass());
      assertEquals(modes[i], Status.STATUS_COMMITTED, complete(transactionManager, served, true));
      assertEquals(modes[i], Status.STATUS_ROLLEDBACK, complete(transactionManager, served, false));
      context.close();
    }
  }

  /** Begins a transaction, completes it, and returns the outcome the served manager reports. */
  private static int complete(PlatformTransactionManager transactionManager, TransactionManagerImpl served,
      boolean commit) throws Exception {
    TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
    assertEquals(Status.STATUS_ACTIVE, served.getStatus());
    // A one-element array lets the anonymous synchronization write the result; STATUS_UNKNOWN
    // stays if afterCompletion never fires, and the caller's assertion then fails.
    final int[] outcome = {Status.STATUS_UNKNOWN};
    // Registered on Geronimo's own transaction, so the reported outcome comes from the served
    // manager whichever Spring class ran it.
    served.getTransaction().registerSynchronization(new Synchronization() {
      public void beforeCompletion() {
      }
      public void afterCompletion(int completed) {
        outcome[0] = completed;
      }
    });
    if (commit) {
      transactionManager.commit(status);
    } else {
      transactionManager.rollback(status);
    }
    // Completion must also disassociate the transaction from the thread.
    assertEquals(Status.STATUS_NO_TRANSACTION, served.getStatus());
    return outcome[0];
  }
}
