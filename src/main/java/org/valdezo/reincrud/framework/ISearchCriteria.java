package org.valdezo.reincrud.framework;

import java.util.Deque;

import org.hibernate.criterion.Criterion;

public interface ISearchCriteria {

  /**
   * The alias that the caller gave the path from getAliasPath is passed in, null for a property of
   * the entity itself, so the criterion can qualify its property name with it.
   */
  Criterion getCriterion(String alias);

  boolean orNext();

  /**
   * 
   * @return When different from <code>null</code> the alias for the corresponding criterion will be
   *         different. Something like {@code person.address.city}.
   */
  Deque<String> getAliasPath();
}
