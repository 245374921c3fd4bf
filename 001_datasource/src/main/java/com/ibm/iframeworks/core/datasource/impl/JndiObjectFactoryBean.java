/*
 * Subclass of Spring's JNDI factory bean that accepts the lookup name through a jndiname property,
 * the name the parser sets, and forwards it to setJndiName.
 */
package com.ibm.iframeworks.core.datasource.impl;

public final class JndiObjectFactoryBean extends org.springframework.jndi.JndiObjectFactoryBean {

    private String jndiname;

    public String getJndiname() {
        return jndiname;
    }

    /**
     * Keeps its own copy and passes the name to the parent, which performs the lookup with it.
     */
    public void setJndiname(String jndiname) {
        this.jndiname = jndiname;
        this.setJndiName(jndiname);
    }

    /**
     * 构造方法
     *
     */
    public JndiObjectFactoryBean() {
        this.setJndiName(this.jndiname);
    }
}
