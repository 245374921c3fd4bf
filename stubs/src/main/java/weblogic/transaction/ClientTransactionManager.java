/*
 * Stand-in for WebLogic's weblogic.transaction.ClientTransactionManager. Spring's
 * WebLogicJtaTransactionManager loads it to see whether the transaction manager is one; the
 * served one is not, so Spring resumes and sets isolation through plain JTA.
 */
package weblogic.transaction;

import javax.transaction.TransactionManager;

public interface ClientTransactionManager extends TransactionManager {
}
