/*
 * Callback that receives a whole list of items in one call.
 */
package com.syvinix.civitas.utils;

import java.util.List;

public interface ListCallback<T> {

    void accept(List<T> items);
}
