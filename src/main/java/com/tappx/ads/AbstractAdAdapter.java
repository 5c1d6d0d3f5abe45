/*
 * An abstract base type that declares no fields or methods.
 */
package com.tappx.ads;

abstract public class AbstractAdAdapter {
}
