/*
 * Persistence operations on entities: save returning a Serializable, merge of one entity or a
 * collection, refresh, and delete by instance or by class and id.
 */
package org.valdezo.reincrud.framework;

import java.io.Serializable;
import java.util.Collection;

public interface IEntityService {

  Serializable save(Object entity);

  void merge(Object entity);

  void merge(Collection<?> col);

  void refresh(Object entity);

  void delete(Class<?> entityClass, Serializable id);

  void delete(Object entity);
}
