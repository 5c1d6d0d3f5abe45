// Stand-in for the Tappx SDK's adapter factory type (not in this build).
package com.tappx.ads;

public interface AdapterFactory {

    AdAdapter create();

    boolean supports(AdResponse response);
}
