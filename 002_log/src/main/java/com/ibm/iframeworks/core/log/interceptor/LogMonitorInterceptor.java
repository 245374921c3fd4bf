/*
 * Wraps each intercepted call. It logs a start line with the target class, method name and typed
 * arguments, times the call with a StopWatch, then logs the elapsed milliseconds and returns the
 * result unchanged.
 */
package com.ibm.iframeworks.core.log.interceptor;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;

/**
 * 监控标注了{@code LogAnnotation}的方法所执行的时长，<br>
 * 记录其参数信息以及运行的时间等，依靠log4j实现
 */
public class LogMonitorInterceptor implements MethodInterceptor {

	/**
	 * 记录方法的开始、结束以及执行耗时
	 */
	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		Method method = methodInvocation.getMethod();
		Class<?> classz = methodInvocation.getThis() != null ? methodInvocation.getThis().getClass() : null;
		// The logger is looked up on every call for the target's runtime class, so lines appear
		// under that class's log4j category.
		Logger logger = Logger.getLogger(classz);
		String methodName = method.getName();
		Class<?>[] params = method.getParameterTypes();
		Object[] arguments = methodInvocation.getArguments();
		String[] simpleParams = new String[params.length];
		// Each parameter becomes type=value. For example, foo(String s, int n) called with "a" and
		// 3 yields String=a,int=3.
		for(int i=0; i<params.length; i++)
			simpleParams[i] = StringUtils.join(new Object[] {params[i].getSimpleName(),"=", arguments[i]});
			
		logger.info(StringUtils.join(new Object[]{"执行", classz.getName(), ".", methodName, "("
				,StringUtils.join(simpleParams, ","),") 方法开始"}));
		
		StopWatch clock = new StopWatch();
		clock.start(); 

		// If proceed throws, the exception propagates and neither the stop nor the end line runs.
		Object ob = methodInvocation.proceed();

		clock.stop(); 
		logger.info(StringUtils.join(new Object[]{"执行", classz.getName(), ".", methodName, "() 方法结束，"
				,"所需时间：", Long.valueOf(clock.getTime()), "毫秒"}));

		return ob;
	}

}
