package org.valdezo.reincrud.framework;

import com.vaadin.Application;

/**
 * Supplies the Vaadin Application that is current for the calling code.
 */
public interface IReinCrudHelper {

    /**
     * Getter for current application.
     */
    Application getCurrentApplication();

}
