// Stand-in for the Play Age Signals API's request (com.google.android.play:age-signals, AgeSignalsRequest and
// its builder), under the obfuscated name AIFBase_Core imports. The request carries nothing.
package d3;

public class d_2
{
	private d_2()
	{
	}

	public static Builder a()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private Builder()
		{
		}

		public d_2 a()
		{
			return new d_2();
		}
	}
}
