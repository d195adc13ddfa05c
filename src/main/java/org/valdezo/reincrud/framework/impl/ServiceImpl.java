/*
 * Performs basic Hibernate persistence operations on entities, each inside a Spring-managed
 * transaction. Every method takes the session bound to that transaction from the injected session
 * factory, so all work done in one call shares one session and one commit.
 */
package org.valdezo.reincrud.framework.impl;

import java.io.Serializable;
import java.util.Collection;

import org.valdezo.reincrud.framework.IEntityService;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ServiceImpl implements IEntityService
{
	/**
	 * Injected by Spring and only read, never reassigned, by the methods below.
	 */
	@Autowired
	SessionFactory sessionFactory;
	
	@Transactional
	@Override
	public Serializable save(Object obj)
	{
		
		Session currentSession = sessionFactory.getCurrentSession();
		// Returns the identifier Hibernate assigns to the newly saved entity.
		return currentSession.save(obj);
		
	}

	@Transactional
	@Override
	public void merge(Object obj)
	{
		
		Session currentSession = sessionFactory.getCurrentSession();
		// The managed copy that merge returns is dropped, so the passed object itself stays
		// detached.
		currentSession.merge(obj);
		
	}

	@Transactional
	@Override
	public void merge(Collection<?> objList)
	{
		Session currentSession = sessionFactory.getCurrentSession();
		// All elements are merged in one transaction, so a runtime exception on any element also
		// rolls back the merges done before it.
		for(Object obj:objList)
			currentSession.merge(obj);
		
	}
	
	@Transactional
	@Override
	public void refresh(Object obj)
	{
		Session currentSession = sessionFactory.getCurrentSession();
		currentSession.refresh(obj);
		
	}

	@Transactional
	@Override
	public void delete(Class<?> clazz, Serializable id)
	{
		Session currentSession = sessionFactory.getCurrentSession();
		// load fetches the entity by class and id, possibly as a Hibernate proxy, and delete then
		// removes that instance.
		Object obj = currentSession.load(clazz, id);
		currentSession.delete(obj);
		
	}

	@Transactional
	@Override
	public void delete(Object obj)
	{
		Session currentSession = sessionFactory.getCurrentSession();
		currentSession.delete(obj);
		
	}
}
