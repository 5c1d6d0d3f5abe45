/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.taltator.addapptr.internal.module.debugscreen.test;

public abstract class TestScreenBase {}
