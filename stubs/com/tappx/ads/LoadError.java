// Stand-in for the Tappx SDK's controller load errors (not in this build).
package com.tappx.ads;

public enum LoadError {
    UNSPECIFIED,
    TIMEOUT
}
