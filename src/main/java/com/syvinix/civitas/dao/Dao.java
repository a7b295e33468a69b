/*
 * Declares no methods; implementing classes only name their row type as T.
 */
package com.syvinix.civitas.dao;

public interface Dao<T> {
}
