// Stand-in for the Tappx SDK's ad placements (not in this build).
package com.tappx.ads;

public enum Placement {
    INLINE
}
