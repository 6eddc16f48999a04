/*
 * Checks the asset provider's lookup: three listed paths give strings of exact lengths, while a
 * path that differs only in letter case, and a null path, both give null.
 */
package com.t4.consulting.mobiljeveraktiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;

public class AssetCryptImplTest
{
	private final KrollAssetHelper.AssetCrypt assetCrypt = new AssetCryptImpl();

	@Test
	public void listedPathsGiveTheirRangeAndOthersGiveNull()
	{
		assertEquals(448, assetCrypt.readAsset("app.js").length());
		assertEquals(4096, assetCrypt.readAsset("application/ui/common/Copy of TourViewer.js").length());
		assertEquals(3520, assetCrypt.readAsset("application/view/index/IndexView.js").length());
		// Lookup is case-sensitive, since app.js is listed but App.js is not.
		assertNull(assetCrypt.readAsset("App.js"));
		assertNull(assetCrypt.readAsset(null));
	}
}
