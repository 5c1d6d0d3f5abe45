/*
 * A Target that transitions can deliver into; it adds no members of its own.
 */
package app.transition;

import target.Target;

public interface TransitionTarget extends Target {}
