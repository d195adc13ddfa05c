package org.valdezo.reincrud.gwt;

import com.vaadin.ui.CustomLayout;

/**
 * Editor form layout built from the theme's template of the given name (layouts/NAME.html); a
 * form places each field at the location named after its property.
 */
public class ReinCrudCustomLayout extends CustomLayout {

   private static final long serialVersionUID = -5226283306587493283L;

   public ReinCrudCustomLayout(String layout) {
      super(layout);
   }
}
