/*
 * Builds a Proxool data source and applies each properties entry to it as a bean property, so
 * every key must name a writable property of ProxoolDataSource.
 */
package com.ibm.iframeworks.core.datasource.impl;

import java.util.Enumeration;
import java.util.Properties;

import org.logicalcobwebs.proxool.ProxoolDataSource;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

final class ProxoolDataSourceFactory {

    /**
     * BeanWrapper converts string values to the property types; a key with no matching property
     * throws and stops creation. Null properties give a default instance.
     */
    public static ProxoolDataSource createDataSource(Properties properties) throws Exception {
       if(properties!=null){
           BeanWrapper bw=new BeanWrapperImpl(new ProxoolDataSource());
           Enumeration e=properties.keys();
           while(e.hasMoreElements()){
               String key=e.nextElement().toString();
               bw.setPropertyValue(key, properties.get(key));
           }
           return (ProxoolDataSource) bw.getWrappedInstance();
       }
       else{
           return new ProxoolDataSource();
       }
    }
}
