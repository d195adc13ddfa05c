/*
 * Keeps the current Vaadin application per thread; getCurrentApplication returns null on a thread
 * that has not called setCurrentApplication.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.Application;

import org.valdezo.reincrud.framework.IReinCrudHelper;

public class ReinCrudHelper implements IReinCrudHelper {

   protected ThreadLocal<Application> currentApplication = new ThreadLocal<Application>();

   @Override
   public Application getCurrentApplication() {
      return currentApplication.get();
   }

   public void setCurrentApplication(Application currentApplication) {
      this.currentApplication.set(currentApplication);
   }
}
