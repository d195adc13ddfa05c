/*
 * Declares a Spring qualifier annotation for choosing among candidate beans at injection points.
 */
package org.valdezo.reincrud.annotations;

import org.springframework.beans.factory.annotation.Qualifier;

@Qualifier
public @interface ReinCrudFactoryQualifier {

}
