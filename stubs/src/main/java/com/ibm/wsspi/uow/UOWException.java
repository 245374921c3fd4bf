/*
 * Stand-in for WebSphere's com.ibm.wsspi.uow.UOWException: the unit of work could not be begun or
 * completed.
 */
package com.ibm.wsspi.uow;

public class UOWException extends Exception {

    public UOWException(Throwable cause) {
        super(cause);
    }
}
