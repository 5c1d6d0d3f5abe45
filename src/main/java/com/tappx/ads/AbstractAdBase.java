/*
 * An empty abstract class with no state or behavior to inherit.
 */
package com.tappx.ads;

abstract public class AbstractAdBase {
}
