/*
 * Sends mock HTTP requests through the autowiring servlet, set up as web.xml sets it up, and
 * checks that captions come from the message bundle in the request's locale. Each call builds a
 * new servlet context and request, so each gets a new session and application. A localeResolver
 * bean, when present, wins over the Accept-Language header.
 */
package org.valdezo.reincrud.framework.impl;

import static org.junit.Assert.assertEquals;

import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.trac.ticket4132.AutowiringApplicationServlet;

import java.util.Locale;

import org.junit.Test;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.i18n.FixedLocaleResolver;

public class ServletLocaleTest extends AppTestSupport {

   /**
    * The first request of a browser session, through the servlet as web.xml sets it up.
    */
   private ReinCrudExampleApp request(String acceptLanguage) throws Exception {
      MockServletContext servletContext = new MockServletContext();
      // The test's Spring context is stored as the web root context, so the servlet autowires the
      // application from the same beans.
      servletContext.setAttribute(org.springframework.web.context.WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
      MockServletConfig config = new MockServletConfig(servletContext);
      config.addInitParameter("application", ReinCrudExampleApp.class.getName());
      AutowiringApplicationServlet servlet = new AutowiringApplicationServlet();
      servlet.init(config);
      MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/");
      request.addHeader("Accept-Language", acceptLanguage);
      servlet.service(request, new MockHttpServletResponse());
      // The session holds the one application created by this first request.
      return (ReinCrudExampleApp) WebApplicationContext.getApplicationContext(request.getSession())
            .getApplications().iterator().next();
   }

   @Test
   public void namesComeFromTheBundleInTheRequestsLocale() throws Exception {
      app = request("de-DE,de;q=0.9");
      assertEquals("Mitarbeiter", tab(0).getCaption());
      assertEquals("Büro", tab(1).getCaption());
      assertEquals("Nachname", list(0).getColumnHeader("lastName"));
      // A later request of the session, in the locale the servlet sets for it
      LocaleContextHolder.setLocale(Locale.GERMAN);
      try {
         add(0);
      } finally {
         LocaleContextHolder.resetLocaleContext();
      }
      assertEquals("Vorname", form(0).getField("firstName").getCaption());
      // No key: the caption made from the property name
      assertEquals("Hired", form(0).getField("hired").getCaption());

      // A new session with an English header gets English captions from the same bundle.
      app = request("en");
      assertEquals("Employee", tab(0).getCaption());
      assertEquals("First Name", list(0).getColumnHeader("firstName"));
   }

   @Test
   public void aLocaleResolverBeanWins() throws Exception {
      // A fixed German resolver registered under "localeResolver" overrides the English header.
      context.getBeanFactory().registerSingleton("localeResolver", new FixedLocaleResolver(Locale.GERMAN));
      app = request("en");
      assertEquals("Mitarbeiter", tab(0).getCaption());
   }
}
