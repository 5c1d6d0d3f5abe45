// Stand-in for Prebid Mobile's targeting parameters (org.prebid.mobile.TargetingParams, obfuscated member kept).
package org.prebid.mobile;

public class TargetingParams
{
	static Boolean subjectToCOPPA;

	// setSubjectToCOPPA
	public static void q(Boolean value)
	{
		subjectToCOPPA = value;
	}
}
