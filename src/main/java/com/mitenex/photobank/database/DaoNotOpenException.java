/*
 * Unchecked error for a DAO used before its helper exists; it keeps that DAO.
 */
package com.mitenex.photobank.database;

class DaoNotOpenException extends RuntimeException {
    final IncrementalLogDao dao;

    /**
     * Constructs new Exception instance.
     */
    DaoNotOpenException(final IncrementalLogDao dao) {
        super();
        this.dao = dao;
    }
}
