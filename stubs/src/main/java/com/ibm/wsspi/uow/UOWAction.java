/*
 * Stand-in for WebSphere's com.ibm.wsspi.uow.UOWAction: the work that
 * UOWManager.runUnderUOW runs.
 */
package com.ibm.wsspi.uow;

public interface UOWAction {

    void run() throws Exception;
}
