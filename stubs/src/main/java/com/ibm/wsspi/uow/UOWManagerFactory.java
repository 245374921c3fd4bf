/*
 * Stand-in for WebSphere's com.ibm.wsspi.uow.UOWManagerFactory. No WebSphere server is here: the
 * UOWManager it hands out runs units of work on the JTA transaction manager that the server's JNDI
 * binds at java:comp/UserTransaction. A plain stand-in: global units of work begin and end a JTA
 * transaction there, local ones just run.
 */
package com.ibm.wsspi.uow;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Synchronization;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionSynchronizationRegistry;

public class UOWManagerFactory {

    public static UOWManager getUOWManager() {
        try {
            return new JtaUOWManager(new InitialContext().lookup("java:comp/UserTransaction"));
        } catch (NamingException e) {
            throw new IllegalStateException("No JTA transaction manager at java:comp/UserTransaction", e);
        }
    }

    private static class JtaUOWManager implements UOWManager {

        private final TransactionManager transactionManager;
        private final TransactionSynchronizationRegistry registry;

        JtaUOWManager(Object served) {
            this.transactionManager = (TransactionManager) served;
            this.registry = (TransactionSynchronizationRegistry) served;
        }

        public void registerInterposedSynchronization(Synchronization synchronization) {
            registry.registerInterposedSynchronization(synchronization);
        }

        public int getUOWStatus() {
            return registry.getTransactionStatus() == Status.STATUS_NO_TRANSACTION ? UOW_STATUS_NONE : UOW_STATUS_ACTIVE;
        }

        public int getUOWType() {
            // Always reports a global transaction, even with no unit of work or under a local one,
            // unlike WebSphere, which reports the type of the current unit of work.
            return UOW_TYPE_GLOBAL_TRANSACTION;
        }

        /**
         * uowType is ignored and the timeout is set for the next JTA begin, unlike WebSphere,
         * which sets it per unit-of-work type.
         */
        public void setUOWTimeout(int uowType, int timeout) {
            try {
                transactionManager.setTransactionTimeout(timeout);
            } catch (SystemException e) {
                throw new IllegalStateException(e);
            }
        }

        public void runUnderUOW(int uowType, boolean join, UOWAction action) throws UOWActionException, UOWException {
            boolean own = uowType == UOW_TYPE_GLOBAL_TRANSACTION && !join;
            try {
                if (own) {
                    transactionManager.begin();
                }
                try {
                    action.run();
                } catch (Exception e) {
                    if (own) {
                        transactionManager.setRollbackOnly();
                    }
                    throw new UOWActionException(e);
                } finally {
                    if (own) {
                        if (transactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                            transactionManager.rollback();
                        } else {
                            transactionManager.commit();
                        }
                    }
                }
            } catch (UOWActionException e) {
                throw e;
            } catch (Exception e) {
                throw new UOWException(e);
            }
        }

        public void setRollbackOnly() {
            registry.setRollbackOnly();
        }

        public boolean getRollbackOnly() {
            return registry.getRollbackOnly();
        }
    }
}
