/*
 * Derives a Spring bean name from a type and fetches the bean under that name from an application
 * context.
 */
package org.valdezo.reincrud.framework.impl;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

public class SpringUtils
{
	
	public static String getDefaultBeanName(Class<?> clazz)
	{	
		String className = clazz.getSimpleName();
		if(clazz.isInterface() && className.startsWith("I"))
			return Character.toString(Character.toLowerCase(className.charAt(1))) + className.substring(2);
		else return Character.toString(Character.toLowerCase(className.charAt(0))) + className.substring(1);
	}
	
	public static <T> T getBean(ApplicationContext appContext, Class<T> clazz, Object...args) throws BeansException
	{
		// The extra arguments go to the context's getBean(name, args), and the cast to T is
		// unchecked.
		return (T) appContext.getBean(getDefaultBeanName(clazz), args);
	}
}
