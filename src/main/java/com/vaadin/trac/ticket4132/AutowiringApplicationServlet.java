/*
 * Serves Vaadin applications whose instances Spring creates and autowires, and binds a Spring
 * locale to each request. init finds the root Spring web context, the ReinCrudHelper bean and a
 * locale resolver, and keeps them in fields that every request shares. getNewApplication builds
 * each application through the bean factory and registers the servlet as a transaction listener on
 * the session's context, so transactionStart and transactionEnd set and clear the helper's current
 * application around requests. service wraps each request in a LocaleContext that resolves the
 * locale from that request, then restores the previous context.
 */
package com.vaadin.trac.ticket4132;

import com.vaadin.Application;
import com.vaadin.service.ApplicationContext;
import com.vaadin.terminal.gwt.server.ApplicationServlet;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.valdezo.reincrud.framework.IReinCrudHelper;
import org.valdezo.reincrud.framework.impl.ReinCrudHelper;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.i18n.LocaleContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Subclass of {@link ApplicationServlet} that injects dependencies of the
 * application using Spring.
 */
public class AutowiringApplicationServlet extends ApplicationServlet implements ApplicationContext.TransactionListener
{

    private static final long serialVersionUID = -5942458564723731413L;

    /**
     * Name of locale resolver bean.
     */
    public static final String LOCALE_RESOLVER_BEAN_NAME = "localeResolver";

    public static final Logger logger = Logger.getLogger(AutowiringApplicationServlet.class);

    /**
     * Set once in init and then read by every request thread; they stay null until init succeeds.
     */
    private WebApplicationContext webApplicationContext;
    private ReinCrudHelper reinCrudHelper;
    private LocaleResolver localeResolver;

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
       
        try
        {
            // Throws IllegalStateException when no root web application context is registered in
            // the servlet context, and the catch turns that into a ServletException.
            webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(config.getServletContext());
            // The cast needs the bean registered for IReinCrudHelper to be a ReinCrudHelper; a
            // ClassCastException here is not caught and escapes init.
            reinCrudHelper = (ReinCrudHelper)webApplicationContext.getBean(IReinCrudHelper.class);
            initLocaleResolver(webApplicationContext);
        }
        catch (IllegalStateException e)
        {
            throw new ServletException("could not locate containing WebApplicationContext");
        }

    }

    /**
     * Will use {@link WebApplicationContextUtils} to find the web application
     * context. Override to set your own web application context. Will be
     * initialized in the init() method of the servlet. Should only be called
     * after the init() method.
     * 
     * @return the webApplicationContext
     * @throws ServletException
     *             if the web application context is not yet initialized
     */
    protected final WebApplicationContext getWebApplicationContext()
            throws ServletException
    {
        if (webApplicationContext == null)
        {
            throw new ServletException(
                    "can't retrieve WebApplicationContext before init() is invoked");
        }
        return webApplicationContext;
    }

    /**
     * Returns the AutowireCapableBeanFactory from the WebApplicationContext.
     * 
     * @return the AutowireCapableBeanFactory
     * @throws ServletException
     *             if it's unable to find the AutowireCapableBeanFactory
     */
    protected final AutowireCapableBeanFactory getAutowireCapableBeanFactory()
            throws ServletException
    {
        try
        {
            return getWebApplicationContext().getAutowireCapableBeanFactory();
        }
        catch (IllegalStateException e)
        {
            // Spring throws IllegalStateException when the context cannot provide an
            // autowire-capable factory, for example after it has been closed.
            throw new ServletException("containing context "
                    + getWebApplicationContext()
                    + " is not autowire-capable", e);
        }
    }

    /**
     * Autowires instances of Vaadin Applications and registers this servlet
     * as transaction listener of the session's application context.
     * 
     * @param request
     *            the HTTP request.
     * @return A new instance of the application with dependencies satisfied.
     */
    @Override
    protected Application getNewApplication(HttpServletRequest request)
            throws ServletException
    {
        Class<? extends Application> cl = null;
        try
        {
            cl = getApplicationClass();
            AutowireCapableBeanFactory beanFactory = getAutowireCapableBeanFactory();
            // createBean instantiates the class and applies full autowiring and initialisation
            // callbacks without registering it as a singleton, so each call yields a new
            // application.
            Application app = beanFactory.createBean(cl);
            // Points the shared helper at the new application right away, before any transaction
            // callback for it has run.
            reinCrudHelper.setCurrentApplication(app);
            com.vaadin.terminal.gwt.server.WebApplicationContext webAppContext = com.vaadin.terminal.gwt.server.WebApplicationContext.getApplicationContext(request.getSession());
            // From here on, Vaadin calls this servlet's transactionStart and transactionEnd for
            // requests handled by this session's context.
            webAppContext.addTransactionListener(this);
            return app;
        }
        catch (ClassNotFoundException e)
        {
            throw new ServletException("Could not find application class", e);
        }
        catch (BeansException e)
        {
            throw new ServletException("failed to create new instance of " + cl,
                    e);
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        LocaleContext previousLocaleContext = LocaleContextHolder.getLocaleContext();
        // The false flag keeps child threads started during the request from inheriting the locale
        // context.
        LocaleContextHolder.setLocaleContext(buildLocaleContext(request), false);
        try
        {
            super.service(request, response);
        }
        finally
        {
            // Restored in finally so that a failing request cannot leave its locale bound to the
            // pooled worker thread.
            LocaleContextHolder.setLocaleContext(previousLocaleContext, false);
        }
    }

    @SuppressWarnings("unchecked")
    private void initLocaleResolver(org.springframework.context.ApplicationContext context)
    {
        try
        {
            // Looks up by both name and type. A missing name throws NoSuchBeanDefinitionException,
            // handled below, while a bean of that name but another type throws a different
            // BeansException that leaves this method.
            this.localeResolver = context.getBean(LOCALE_RESOLVER_BEAN_NAME, LocaleResolver.class);
            if (logger.isDebugEnabled())
            {
                logger.debug("Using LocaleResolver [" + this.localeResolver + "]");
            }
        }
        catch (NoSuchBeanDefinitionException ex)
        {
            // We need to use the default.
            Class<LocaleResolver> clazz;
            try
            {
                // Loads AcceptHeaderLocaleResolver by class name with this servlet's class loader;
                // if it cannot be loaded, init is aborted.
                clazz = (Class<LocaleResolver>) ClassUtils.forName("org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver",
                        AutowiringApplicationServlet.class.getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
                throw new BeanInitializationException("Could not load default locale resolver", e);
            }
            // Fetches an existing bean of that type rather than creating one, so the context must
            // define exactly one; SpringConfiguration registers acceptHeaderLocaleResolver for
            // this, and with none or several, getBean throws.
            localeResolver = webApplicationContext.getBean(clazz);
            if (logger.isDebugEnabled())
            {
                logger.debug("Unable to locate LocaleResolver with name '" + LOCALE_RESOLVER_BEAN_NAME + "': using default [" + this.localeResolver + "]");
            }
        }
    }

    /**
     * The returned context holds on to the request and asks the resolver on every getLocale call,
     * including from toString, so the locale is resolved each time it is read rather than once
     * when the context is built.
     */
    protected LocaleContext buildLocaleContext(HttpServletRequest request)
    {
        return new LocaleContext()
        {

            @Override
            public Locale getLocale()
            {
                return localeResolver.resolveLocale(request);
            }

            @Override
            public String toString()
            {
                return getLocale().toString();
            }
        };
    }

    @Override
    public void transactionStart(Application application, Object transactionData)
    {
        // Vaadin calls this at the start of each request on a context this servlet listens to; it
        // makes that request's application current in the helper that all sessions share.
        reinCrudHelper.setCurrentApplication(application);
    }

    @Override
    public void transactionEnd(Application application, Object transactionData)
    {
        // Clears the current application after each request, so the shared helper holds none
        // between requests.
        reinCrudHelper.setCurrentApplication(null);
    }
}
