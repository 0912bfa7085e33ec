package it.app3.android.log;

/**
 * Wrapper for resources.
 */
public final class R
{
	/**
	 * Wrapper for strings.
	 */
	public static final class string
	{
		private string() {}

		public static final int app_name = 2131689507;
	}

	private R() {}
}
