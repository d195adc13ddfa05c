/*
 * Runs a TCall callback through doTransactional, handing it a Hibernate Session and the
 * SessionFactory, and returns its result; the factory is also exposed directly.
 */
package org.valdezo.reincrud.framework;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

public interface ITransactionalWrapper {

  public interface TCall<V> {

    public V call(Session session, SessionFactory sessionFactory);
  }

  public <T> T doTransactional(final TCall<T> call) throws RuntimeException;

  public SessionFactory getSessionFactory();
}
