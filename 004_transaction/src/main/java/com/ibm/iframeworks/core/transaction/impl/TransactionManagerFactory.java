package com.ibm.iframeworks.core.transaction.impl;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;

/**
 * Wrapper class to expose transaction behavior
 *
 */
public class TransactionManagerFactory implements FactoryBean{
  /** Class logger */
  private static final Logger logger = Logger.getLogger(TransactionManagerFactory.class);
  
  /** Transaction manager being exposed */
  private AbstractPlatformTransactionManager transactionManager;

  /** Return transaction manager instance */
  public Object getObject() throws Exception {
    return transactionManager;
  }

  /** Return transaction manager instance type */
  public Class getObjectType() {
    return transactionManager == null ? null : transactionManager.getClass();
  }

  /** Return singleton */
  public boolean isSingleton() {
    return true;
  }
  
  /** Setter for transaction manager */
  public void setTransactionManager(AbstractPlatformTransactionManager transactionManager) {
    this.transactionManager = transactionManager;
  }

  /** Getter for transaction manager */
  public AbstractPlatformTransactionManager getTransactionManager() {
    return transactionManager;
  }
}
