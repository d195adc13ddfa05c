/*
 * Runs caller-supplied work inside a Spring transaction, handing it the transaction's current
 * Hibernate session together with the session factory, and also exposes the factory directly.
 */
package org.valdezo.reincrud.framework.impl;

import org.valdezo.reincrud.framework.ITransactionalWrapper;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class TransactionalWrapper implements ITransactionalWrapper
{
	
	@Autowired
	SessionFactory sessionFactory;
	
	@Override
	@Transactional
	public <T> T doTransactional(TCall<T> callable) throws RuntimeException
	{
		// The callback's result is returned as is; a runtime exception it throws propagates and,
		// under Spring's default rules, rolls the transaction back.
		return callable.call(sessionFactory.getCurrentSession(), sessionFactory);
	}

	@Override
	public SessionFactory getSessionFactory()
	{
		// Not transactional, so callers get the factory without a transaction being opened.
		return sessionFactory;
	}

}
