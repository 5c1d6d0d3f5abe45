// Stand-in for the Tappx SDK's ad model (not in this build): the base of the ads that a response holds.
package com.tappx.ads;

public abstract class AdModel {
}
