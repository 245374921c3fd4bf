/*
 * Spring pointcut that matches methods carrying a given annotation, on any class.
 */
package com.ibm.iframeworks.core.log.impl;

import java.lang.annotation.Annotation;

import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;

/**
 * 继承自spring AOP提供的一个基于注解的{@code Pointcut}类实现，<br>
 * 将指定的日志注解作为Spring AOP的切入点
 */
public class LogAnnotationMatchingPointcut extends AnnotationMatchingPointcut {

	public LogAnnotationMatchingPointcut(Class<? extends Annotation> methodAnnotationType) {
		// The argument is passed in as the method annotation, and the null class annotation lets
		// every class pass the class filter.
		super(null, methodAnnotationType);
	}
	
}
