/*
 * An abstract class with no members, used only as a supertype.
 */
package com.tappx.ads;

abstract public class AbstractAdHolder {
}
