/*
 * A plain class, not an interface, that implements MongoRepository for UnsualOrder with String
 * ids. Spring Data therefore generates no query implementation for it, and every call runs the
 * bodies written here.
 */
package com.teldavo.wmpowl.dal.dao;

import com.teldavo.wmpowl.common.entity.UnsualOrder;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.repository.MongoRepository;

public class UnsualOrderDAO implements MongoRepository<UnsualOrder, String> {
    @Override
    public Page<UnsualOrder> findAll(Pageable pageable) {
        return null;
    }

    @Override
    public long count() {
        return 0;
    }

    @Override
    public void delete(String s) {

    }

    @Override
    public void delete(UnsualOrder unsualOrder) {

    }

    @Override
    public void delete(Iterable<? extends UnsualOrder> iterable) {

    }

    @Override
    public void deleteAll() {

    }

    @Override
    public boolean exists(String s) {
        return false;
    }

    @Override
    public Iterable<UnsualOrder> findAll(Iterable<String> iterable) {
        return null;
    }

    @Override
    public UnsualOrder findOne(String s) {
        return null;
    }

    @Override
    public <S extends UnsualOrder> S save(S s) {
        return null;
    }

    @Override
    public List<UnsualOrder> findAll() {
        return null;
    }

    @Override
    public List<UnsualOrder> findAll(Sort sort) {
        return null;
    }

    @Override
    public <S extends UnsualOrder> S insert(S s) {
        return null;
    }

    @Override
    public <S extends UnsualOrder> List<S> insert(Iterable<S> iterable) {
        return null;
    }

    @Override
    public <S extends UnsualOrder> List<S> save(Iterable<S> iterable) {
        return null;
    }
}
