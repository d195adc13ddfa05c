/*
 * Around advice that times every execution of a method of BeanItemContainer or EntityHbnContainer
 * with a fresh StopWatch. It logs the elapsed milliseconds, the method name and the target's class
 * name at error level.
 */
package org.valdezo.reincrud.framework.impl;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.util.StopWatch;

@Aspect
public class MethodTracingAspect {
    private static Logger logger;

    static {
        logger = Logger.getLogger(MethodTracingAspect.class);
    }

    @Around("execution(* com.vaadin.data.util.BeanItemContainer.*(..)) "
            + "||execution(* com.vaadin.data.hbnutil.EntityHbnContainer.*(..))")
    public Object around(ProceedingJoinPoint jp) throws Throwable {
        StopWatch watch = new StopWatch();
        watch.start();

        // Do the actual work
        Object returnVal = jp.proceed();

        // If proceed throws, this point is not reached: nothing is logged and the exception
        // propagates.
        watch.stop();

        Signature sign = jp.getSignature();

        logger.error(watch.getTotalTimeMillis() + "ms on " + sign.getName() + " on "
                + jp.getTarget().getClass().getCanonicalName());

        return returnVal;
    }

}
