/*
 * Empty abstract base type for ad classes; it declares no members.
 */
package com.tappx.ads;

public abstract class BaseAd {}
