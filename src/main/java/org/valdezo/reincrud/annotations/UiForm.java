package org.valdezo.reincrud.annotations;

import com.vaadin.ui.Layout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.valdezo.reincrud.framework.IFieldModifier;

/**
 * Annotation to be used on entity classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface UiForm {

  /**
   * Custom {@link IFieldModifier} to modifiy UI according to logic
   * 
   * @return
   */
  Class<? extends IFieldModifier> fieldModifier() default IFieldModifier.class;

  /**
   * Default layout
   * 
   * @return
   */
  String layout() default "";

  /**
   * UI layout class. Defaults to {@link Layout}.
   * 
   * @return
   */
  Class<? extends Layout> layoutClass() default Layout.class;

}
