package org.valdezo.reincrud.framework;

import java.util.Deque;

import org.hibernate.criterion.Criterion;

public interface ISearchCriteria {

  /**
   * The property name is passed in so the caller can qualify it with the alias from getAliasPath.
   */
  Criterion getCriterion(String propertyName);

  boolean orNext();

  /**
   * 
   * @return When different from <code>null</code> the alias for the corresponding criterion will be
   *         different. Something like {@code person.address.city}.
   */
  Deque<String> getAliasPath();
}
