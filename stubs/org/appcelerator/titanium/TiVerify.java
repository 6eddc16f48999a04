// Stand-in for the Titanium runtime, which no registry serves. It decrypts nothing: it returns the
// range's bytes as they are stored, and throws when the range runs past the data.
package org.appcelerator.titanium;

public class TiVerify
{
	public static byte[] filterDataInRange(byte[] data, int offset, int length)
	{
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}
}
