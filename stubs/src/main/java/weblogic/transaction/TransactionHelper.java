/*
 * Stand-in for WebLogic's weblogic.transaction.TransactionHelper, with only the members that
 * Spring's WebLogicJtaTransactionManager calls. No WebLogic server is here: it hands on the JTA
 * transaction manager that the server's JNDI binds at java:comp/UserTransaction.
 */
package weblogic.transaction;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public class TransactionHelper {

    public static TransactionHelper getTransactionHelper() {
        return new TransactionHelper();
    }

    public javax.transaction.UserTransaction getUserTransaction() throws NamingException {
        return (javax.transaction.UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
    }

    public TransactionManager getTransactionManager() throws NamingException {
        return (TransactionManager) getUserTransaction();
    }
}
