/*
 * Stand-in for WebSphere's com.ibm.wsspi.uow.UOWManager, with only the members that Spring's
 * WebSphereUowTransactionManager calls. The type and status values are the ones Spring's class was
 * compiled with: it compares against UOW_STATUS_NONE and UOW_TYPE_LOCAL_TRANSACTION.
 */
package com.ibm.wsspi.uow;

import javax.transaction.Synchronization;

public interface UOWManager {

    int UOW_TYPE_LOCAL_TRANSACTION = 0;
    int UOW_TYPE_GLOBAL_TRANSACTION = 1;
    int UOW_STATUS_ACTIVE = 0;
    int UOW_STATUS_NONE = 5;

    void registerInterposedSynchronization(Synchronization synchronization);

    int getUOWStatus();

    int getUOWType();

    void setUOWTimeout(int uowType, int timeout);

    void runUnderUOW(int uowType, boolean join, UOWAction action) throws UOWActionException, UOWException;

    void setRollbackOnly();

    boolean getRollbackOnly();
}
