/*
 * Checks the @LogAnnotation logging wired by log-context.xml, using an appender on Greeter's log4j
 * logger to capture events while the Spring bean is called. A returning annotated call logs two
 * INFO events: a start message listing each parameter as type=value, and an end message with the
 * elapsed milliseconds. An unannotated call logs nothing, and a throwing annotated call logs only
 * the start message while the exception still reaches the caller.
 */
package com.ibm.iframeworks.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LogAnnotationTest {

	public static class Greeter {
		@LogAnnotation
		public String greet(String name, int times) {
			return name + times;
		}

		@LogAnnotation
		public void fail() {
			throw new IllegalStateException("failed");
		}

		public String quiet() {
			return "quiet";
		}
	}

	private final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

	@Test
	public void annotatedMethodsAreLogged() {
		Logger.getLogger(Greeter.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				events.add(event);
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("log-context.xml");
		Greeter greeter = context.getBean(Greeter.class);
		String name = Greeter.class.getName();

		assertEquals("world2", greeter.greet("world", 2));
		assertEquals(2, events.size());
		assertEquals(Level.INFO, events.get(0).getLevel());
		assertEquals(Level.INFO, events.get(1).getLevel());
		assertEquals("执行" + name + ".greet(String=world,int=2) 方法开始", events.get(0).getMessage());
		// The nested class name holds $, a regex anchor, so it is escaped; the elapsed time
		// varies, hence \d+.
		assertTrue(events.get(1).getMessage().toString().matches("执行" + name.replace("$", "\\$")
				+ "\\.greet\\(\\) 方法结束，所需时间：\\d+毫秒"));

		events.clear();
		assertEquals("quiet", greeter.quiet());
		assertEquals(0, events.size());

		try {
			greeter.fail();
			fail("exception swallowed");
		} catch (IllegalStateException expected) {
		}
		assertEquals(1, events.size());
		assertEquals("执行" + name + ".fail() 方法开始", events.get(0).getMessage());
		context.close();
	}
}
