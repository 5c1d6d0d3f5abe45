/*
 * Abstract class with no members, so subclasses inherit nothing.
 */
package com.tappx.ads;

public abstract class VideoAdBase {

}
