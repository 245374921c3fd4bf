/*
 * Builds a c3p0 pooled data source and applies each properties entry to it as a bean property, so
 * every key must name a writable property of ComboPooledDataSource.
 */
package com.ibm.iframeworks.core.datasource.impl;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.Enumeration;
import java.util.Properties;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

final class ComboPooledDataSourceFactory {

    /**
     * BeanWrapper converts string values to the property types; a key with no matching property
     * throws and stops creation. Null properties give a default instance.
     */
    public static ComboPooledDataSource createDataSource(Properties properties) throws Exception {
       if(properties!=null){
           BeanWrapper bw=new BeanWrapperImpl(new ComboPooledDataSource());
           Enumeration e=properties.keys();
           while(e.hasMoreElements()){
               String key=e.nextElement().toString();
               bw.setPropertyValue(key, properties.get(key));
           }
           return (ComboPooledDataSource) bw.getWrappedInstance();
       }
       else{
           return new ComboPooledDataSource();
       }
    }
}
