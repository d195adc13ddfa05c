package org.valdezo.reincrud.framework.impl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The framework's own captions, read from the bundle messages.properties beside this class.
 */
public class Messages {

   private static final String BUNDLE_NAME = "org.valdezo.reincrud.framework.impl.messages";

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   private Messages() {
   }

   /**
    * A missing key comes back as !key!, so it shows on screen.
    */
   public static String getString(String key) {
      try {
         return RESOURCE_BUNDLE.getString(key);
      } catch (MissingResourceException e) {
         return '!' + key + '!';
      }
   }
}
