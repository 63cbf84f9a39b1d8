/*
 * Holds DEFAULT_ID, whose value 1 is also the only entry of ID_VALUES.
 */
package net.belmelix;

public final class IdConstants
{
	public static final int DEFAULT_ID = 1;

	private static final int ID_VALUES[];

	static
	{
		ID_VALUES = (new int[] {
			DEFAULT_ID
		});
	}

	protected IdConstants()
	{
	}
}
