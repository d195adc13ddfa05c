/*
 * Names a UI context, the key by which context-specific property settings are chosen.
 */
package org.valdezo.reincrud.framework;

public interface IUiContext {

  String getName();

}
