/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.calsavex.ads.ads.supers;

public abstract class AdBase {

}
