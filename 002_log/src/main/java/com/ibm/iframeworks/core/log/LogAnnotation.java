package com.ibm.iframeworks.core.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实现spring AOP拦截的日志注解标记
 * <br>有此注解标记的方法在spring AOP拦截下均会记录方法执行的情况（在指定的地方）
 * <br>需要自定义的话可以根据情况更改此注解的作用域
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface LogAnnotation {
	
}
