/*
 * Stand-in for OC4J's oracle.j2ee.transaction.OC4JTransactionManager. Spring's
 * OC4JJtaTransactionManager loads it to see whether the user transaction is one; the served one
 * (found in JNDI at java:comp/UserTransaction) is not, so Spring uses plain JTA.
 */
package oracle.j2ee.transaction;

import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

public interface OC4JTransactionManager extends UserTransaction, TransactionManager {
}
