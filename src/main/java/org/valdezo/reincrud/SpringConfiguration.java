/*
 * Declares the application's Spring beans alongside those imported from config.xml. Shared
 * services such as the helpers, the locale resolver and the property placeholder are singletons.
 * The transactional wrapper lives for one HTTP request, and the containers, presenters, views and
 * field factories are prototypes built anew on each lookup. Most prototype methods take
 * parameters, which callers pass as getBean arguments, so these beans are built per use rather
 * than injected at startup.
 */
package org.valdezo.reincrud;

import com.vaadin.data.hbnutil.EntityHbnContainer;
import com.vaadin.data.hbnutil.IEntityHbnContainer;
import com.vaadin.data.util.BeanItemContainer;

import java.util.Collection;
import java.util.ResourceBundle;

import org.valdezo.reincrud.framework.IEntityEditorPresenter;
import org.valdezo.reincrud.framework.IEntityEditorView;
import org.valdezo.reincrud.framework.IEntityFormFieldFactory;
import org.valdezo.reincrud.framework.IEntityListPresenter;
import org.valdezo.reincrud.framework.IEntityListView;
import org.valdezo.reincrud.framework.IEntitySearchFormPresenter;
import org.valdezo.reincrud.framework.IEntitySearchFormView;
import org.valdezo.reincrud.framework.IReinCrudFactory;
import org.valdezo.reincrud.framework.IReinCrudHelper;
import org.valdezo.reincrud.framework.ISearchCriteriaFormPresenter;
import org.valdezo.reincrud.framework.ISearchCriteriaFormView;
import org.valdezo.reincrud.framework.ITransactionalWrapper;
import org.valdezo.reincrud.framework.IUiAnnotationHelper;
import org.valdezo.reincrud.framework.impl.AssociationEntityItemFactory;
import org.valdezo.reincrud.framework.impl.EntityEditorPresenter;
import org.valdezo.reincrud.framework.impl.EntityEditorView;
import org.valdezo.reincrud.framework.impl.EntityFormFieldFactory;
import org.valdezo.reincrud.framework.impl.EntityListPresenter;
import org.valdezo.reincrud.framework.impl.EntityListView;
import org.valdezo.reincrud.framework.impl.EntitySearchFormPresenter;
import org.valdezo.reincrud.framework.impl.EntitySearchFormView;
import org.valdezo.reincrud.framework.impl.ReinCrudHelper;
import org.valdezo.reincrud.framework.impl.SearchCriteriaFormPresenter;
import org.valdezo.reincrud.framework.impl.SearchCriteriaFormView;
import org.valdezo.reincrud.framework.impl.TransactionalWrapper;
import org.valdezo.reincrud.framework.impl.UiAnnotationHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

/**
 * Spring configuration for this application.
 */
@Configuration
@ImportResource(value = { "classpath:/config.xml" })
public class SpringConfiguration {

	@Autowired
	ApplicationContext appContext;
	
	// Keys in config.properties override equal keys in default_config.properties, because later
	// locations win; both files must exist on the classpath, since a missing resource fails by
	// default.
	@Bean
	public PropertyPlaceholderConfigurer propertyPlaceholderConfigurer() {
		PropertyPlaceholderConfigurer ppc = new PropertyPlaceholderConfigurer();
		Resource[] resources = new Resource[] { new ClassPathResource(
				"/default_config.properties"),
				new ClassPathResource("/config.properties") };
		ppc.setLocations(resources);
		return ppc;
	}

	@Bean
	public ResourceBundle resourceBundle() {
		return null;
	}
	
	// Registered under the name acceptHeaderLocaleResolver, not localeResolver, so
	// AutowiringApplicationServlet reaches it only through its by-type fallback.
	@Bean 
	public AcceptHeaderLocaleResolver acceptHeaderLocaleResolver(){
		return new AcceptHeaderLocaleResolver();
	}

	// One helper serves the whole application; the servlet casts it to ReinCrudHelper and switches
	// its current application per request, so the returned class must remain ReinCrudHelper.
	@Bean
	public IReinCrudHelper reinCrudHelper() {
		return new ReinCrudHelper();
	}

	@Bean
	public IUiAnnotationHelper uiAnnotationHelper() {
		return new UiAnnotationHelper();
	}

	// A new wrapper is created for each HTTP request, and looking it up outside an active request
	// fails.
	@Bean
	@Scope("request")
	public ITransactionalWrapper transactionalWrapper() {
		return new TransactionalWrapper();
	}

	@Bean
	@Scope("prototype")
	public <T> IEntityHbnContainer<T> entityHbnContainer(Class<T> clazz) {
		return new EntityHbnContainer<T>(clazz);
	}

	@Bean
	@Scope("prototype")
	public <T> BeanItemContainer<T> beanItemContainer(Collection<T> col) {
		// Wraps the given collection in a new container on each lookup.
		return new BeanItemContainer<T>(col);
	}

	@Bean
	@Scope("prototype")
	public <T> IEntityEditorPresenter<T> entityEditorPresenter(
			IReinCrudFactory<T> factory) {
		return new EntityEditorPresenter<T>(factory);
	}

	@Bean
	@Scope("prototype")
	public <T> IEntityListPresenter<T> entityListPresenter(
			IReinCrudFactory<T> factory) {
		return new EntityListPresenter<T>(factory);
	}

	@Bean
	@Scope("prototype")
	public <T> IEntityListView<T> entityListView() {
		return new EntityListView<T>();
	}

	@Bean
	@Scope("prototype")
	public IEntityEditorView entityEditorView() {
		return new EntityEditorView();
	}
	

	
	@Bean
	@Scope("prototype")
	public <T> IEntityFormFieldFactory<T> entityFormFieldFactory(
			IReinCrudFactory<T> factory) {
		return new EntityFormFieldFactory<T>(factory);
	}

	@Bean
	@Scope("prototype")
	public <T> IEntitySearchFormPresenter<T> entitySearchFormPresenter(
			IReinCrudFactory<T> factory, IEntitySearchFormView view) {
		// The view must be supplied by the caller; this method does not look one up.
		return new EntitySearchFormPresenter<T>(factory, view);
	}

	@Bean
	@Scope("prototype")
	public IEntitySearchFormView entitySearchFormView(IReinCrudFactory<?> factory) {
		return new EntitySearchFormView(factory);
	}

	@Bean
	@Scope("prototype")
	public <T> ISearchCriteriaFormPresenter<T> searchCriteriaFormPresenter(
			Class<T> clazz, IReinCrudFactory<T> factory, ISearchCriteriaFormView view) {
		
		return new SearchCriteriaFormPresenter<T>(
				clazz, factory, view);
	}

	@Bean
	@Scope("prototype")
	public <T> ISearchCriteriaFormView searchCriteriaFormView(
			IEntityFormFieldFactory<?> entityFactory, IReinCrudFactory<T> factory) {
		return new SearchCriteriaFormView(
				entityFactory, factory);
	}

	@Bean
	@Scope
	public <T> AssociationEntityItemFactory<T> associationEntityItemFactory() {
		return new AssociationEntityItemFactory<T>();
	}
}
