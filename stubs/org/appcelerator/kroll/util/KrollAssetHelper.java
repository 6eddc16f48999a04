// Stand-in for the Titanium runtime, which no registry serves: only what AssetCryptImpl uses.
package org.appcelerator.kroll.util;

public class KrollAssetHelper
{
	public interface AssetCrypt
	{
		String readAsset(String path);
	}
}
