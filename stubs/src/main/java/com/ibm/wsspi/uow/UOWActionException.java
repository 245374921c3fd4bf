/*
 * Stand-in for WebSphere's com.ibm.wsspi.uow.UOWActionException: the action run under a unit of
 * work threw a checked exception.
 */
package com.ibm.wsspi.uow;

public class UOWActionException extends Exception {

    public UOWActionException(Throwable cause) {
        super(cause);
    }
}
