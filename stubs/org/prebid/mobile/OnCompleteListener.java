// Stand-in for Prebid Mobile's listener of a demand fetch.
package org.prebid.mobile;

public interface OnCompleteListener
{
	void onComplete(ResultCode resultCode);
}
