/*
 * Stand-in for WebLogic's weblogic.transaction.UserTransaction. Spring's
 * WebLogicJtaTransactionManager loads it to see whether the user transaction is one; the served
 * one is not, so Spring begins transactions through plain JTA.
 */
package weblogic.transaction;

public interface UserTransaction extends javax.transaction.UserTransaction {
}
