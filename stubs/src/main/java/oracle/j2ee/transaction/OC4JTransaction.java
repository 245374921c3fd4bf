/*
 * Stand-in for OC4J's oracle.j2ee.transaction.OC4JTransaction, which Spring's
 * OC4JJtaTransactionManager loads beside OC4JTransactionManager.
 */
package oracle.j2ee.transaction;

import javax.transaction.Transaction;

public interface OC4JTransaction extends Transaction {
}
