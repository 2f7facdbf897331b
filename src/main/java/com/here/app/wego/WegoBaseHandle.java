/*
 * Empty abstract base type that gives subclasses no state or behaviour.
 */
package com.here.app.wego;

public abstract class WegoBaseHandle {
}
