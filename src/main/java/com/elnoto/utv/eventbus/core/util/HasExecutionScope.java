/*
 * Contract for objects that expose a settable execution scope, held as an untyped Object.
 */
package com.elnoto.utv.eventbus.core.util;

public interface HasExecutionScope {

    Object getExecutionScope();

    void setExecutionScope(Object scope);

}
