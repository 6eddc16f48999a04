/*
 * Implements the Kroll asset-reading hook by mapping a script path to a slice of one shared byte
 * array and passing that slice to a filter method looked up by reflection. The byte array and the
 * path table are each built once by static initializers when the class loads, and after that they
 * are only read. readAsset looks up the path, then calls filterDataInRange, which turns the
 * filtered bytes into a String. An unknown path returns null, while a failed filter call is logged
 * and returns an empty string.
 */
package com.t4.consulting.mobiljeveraktiv;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

// Serves bundled script assets from one byte blob, each asset addressed by a byte range.
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	/**
	 * Holds the position of one asset inside assetsBytes, with offset as the first byte index and
	 * length as the byte count. It is created only in initAssets and never changed after that.
	 */
	private static class Range {
		int offset;
		int length;

		public Range(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}
	/**
	 * ISO-8859-1 encodes each char as exactly one byte, so the resulting array has one byte per
	 * char of the buffer and the offsets in the table can index it directly. The array is shared
	 * by all calls and is passed to the filter as a whole, not copied per asset.
	 */
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Static fields initialize in textual order, but the table does not depend on assetsBytes, so
	 * the two could be reordered.
	 */
	private static final Map<String, Range> assets = initAssets();

	// The app's encrypted script data is not part of this source; the blob is blank, sized to the table.
	private static java.nio.CharBuffer initAssetsBytes()
	{
		// The capacity must cover the end of the last range. Here
		// application/view/index/IndexView.js ends at 177872 + 3520 = 181392, which is exactly
		// this size.
		return java.nio.CharBuffer.allocate(181392);
	}

	/**
	 * Builds an immutable path-to-range table. Keys are matched exactly, including directory
	 * prefixes, case and spaces (for example "Copy of TourViewer.js").
	 */
	private static Map<String, Range> initAssets()
	{
		// The ranges are laid end to end in the blob, each starting where the one above ends. For
		// example, Global.js starts at 608, which is where IndustrieController.js (0 + 608) stops.
		// Inserting or resizing an entry therefore shifts every later offset and the blob size.
		Map<String, Range> assets = new HashMap<String, Range>();
		assets.put("application/controller/IndustrieController.js", new Range(0, 608));
		assets.put("application/Global.js", new Range(608, 48));
		assets.put("application/view/accommodation/IndexView.js", new Range(656, 3424));
		assets.put("library/forge/UI.js", new Range(4080, 1104));
		assets.put("application/model/Weather.js", new Range(5184, 1680));
		assets.put("application/model/Accommodation.js", new Range(6864, 896));
		assets.put("library/forge/View.js", new Range(7760, 832));
		assets.put("application/ui/common/TourData.js", new Range(8592, 1760));
		assets.put("application/model/IndustrieList.js", new Range(10352, 400));
		assets.put("application/view/industrie/ListView.js", new Range(10752, 3856));
		assets.put("application/model/AccommodationList.js", new Range(14608, 400));
		assets.put("library/forge/model/Cache.js", new Range(15008, 336));
		assets.put("application/model/CateringDetail.js", new Range(15344, 400));
		assets.put("application/model/TourDetail.js", new Range(15744, 672));
		assets.put("application/ui/common/Table.js", new Range(16416, 656));
		assets.put("library/forge/Base.js", new Range(17072, 9424));
		assets.put("application/ui/common/TourViewer.js", new Range(26496, 5760));
		assets.put("application/controller/IndexController.js", new Range(32256, 416));
		assets.put("library/forge/view/Component.js", new Range(32672, 208));
		assets.put("app.js", new Range(32880, 448));
		assets.put("application/view/index/InfoView.js", new Range(33328, 1904));
		assets.put("library/forge/view/Cache.js", new Range(35232, 336));
		assets.put("application/ui/common/Description.js", new Range(35568, 480));
		assets.put("application/view/industrie/DetailView.js", new Range(36048, 5152));
		assets.put("application/ui/common/Copy of TourViewer.js", new Range(41200, 4096));
		assets.put("library/XMLTools.js", new Range(45296, 1104));
		assets.put("application/model/CateringList.js", new Range(46400, 384));
		assets.put("application/ui/common/Copy of RouteCalculator.js", new Range(46784, 3168));
		assets.put("application/controller/CateringController.js", new Range(49952, 608));
		assets.put("application/model/Info.js", new Range(50560, 352));
		assets.put("library/forge/mvc/Application.js", new Range(50912, 1712));
		assets.put("application/view/catering/ListView.js", new Range(52624, 3840));
		assets.put("application/view/poi/ListView.js", new Range(56464, 3504));
		assets.put("application/view/industrie/IndexView.js", new Range(59968, 3424));
		assets.put("application/ui/common/Weather.js", new Range(63392, 3328));
		assets.put("library/forge/view/component/Cache.js", new Range(66720, 384));
		assets.put("application/model/Poi.js", new Range(67104, 816));
		assets.put("application/view/poi/IndexView.js", new Range(67920, 3408));
		assets.put("application/model/PoiList.js", new Range(71328, 384));
		assets.put("application/model/Industrie.js", new Range(71712, 864));
		assets.put("application/model/Catering.js", new Range(72576, 848));
		assets.put("application/Bootstrap.js", new Range(73424, 1312));
		assets.put("application/controller/TideController.js", new Range(74736, 464));
		assets.put("application/model/IndustrieDetail.js", new Range(75200, 400));
		assets.put("application/ui/common/ContactButton.js", new Range(75600, 1312));
		assets.put("application/ui/handheld/android/Actionbar.js", new Range(76912, 320));
		assets.put("application/view/tour/IndexView.js", new Range(77232, 3408));
		assets.put("application/model/TourList.js", new Range(80640, 384));
		assets.put("application/ui/common/SmallButton.js", new Range(81024, 1120));
		assets.put("application/controller/TourController.js", new Range(82144, 592));
		assets.put("library/forge/mvc/Router.js", new Range(82736, 640));
		assets.put("application/view/tour/ListView.js", new Range(83376, 3824));
		assets.put("application/view/news/IndexView.js", new Range(87200, 1584));
		assets.put("application/ui/common/MenuButton.js", new Range(88784, 1008));
		assets.put("application/controller/PoiController.js", new Range(89792, 592));
		assets.put("library/skycons.js", new Range(90384, 8048));
		assets.put("application/ui/common/Address.js", new Range(98432, 2320));
		assets.put("application/ui/common/DetailImage.js", new Range(100752, 352));
		assets.put("application/view/catering/DetailView.js", new Range(101104, 5152));
		assets.put("library/activity.js", new Range(106256, 1136));
		assets.put("library/forge/Model.js", new Range(107392, 592));
		assets.put("application/model/Tour.js", new Range(107984, 816));
		assets.put("application/ui/common/PhoneButton.js", new Range(108800, 1184));
		assets.put("application/ui/common/InnerHeadline.js", new Range(109984, 560));
		assets.put("library/forge/Boot.js", new Range(110544, 928));
		assets.put("application/view/catering/IndexView.js", new Range(111472, 3344));
		assets.put("application/model/AccommodationDetail.js", new Range(114816, 400));
		assets.put("application/Config.js", new Range(115216, 2128));
		assets.put("library/forge/Forge.js", new Range(117344, 832));
		assets.put("application/ui/common/Image.js", new Range(118176, 352));
		assets.put("application/view/accommodation/ListView.js", new Range(118528, 3872));
		assets.put("application/controller/FavoritesController.js", new Range(122400, 336));
		assets.put("application/module/ZipFile.js", new Range(122736, 1440));
		assets.put("application/model/Favorites.js", new Range(124176, 448));
		assets.put("application/ui/common/RouteCalculator.js", new Range(124624, 1536));
		assets.put("library/forge/mvc/View.js", new Range(126160, 2688));
		assets.put("application/Theme.js", new Range(128848, 18752));
		assets.put("application/ui/common/Actionbar.js", new Range(147600, 544));
		assets.put("application/controller/NewsController.js", new Range(148144, 272));
		assets.put("application/ui/common/ImageSlider.js", new Range(148416, 1984));
		assets.put("application/ui/common/Toolbar.js", new Range(150400, 304));
		assets.put("application/view/favorites/IndexView.js", new Range(150704, 3280));
		assets.put("application/view/tour/DetailView.js", new Range(153984, 4944));
		assets.put("application/ui/handheld/iphone/Actionbar.js", new Range(158928, 320));
		assets.put("library/forge/Cache.js", new Range(159248, 480));
		assets.put("application/controller/AccommodationController.js", new Range(159728, 624));
		assets.put("application/ui/common/ToolbarHeadline.js", new Range(160352, 320));
		assets.put("application/ui/common/WebsiteButton.js", new Range(160672, 1200));
		assets.put("application/model/Index.js", new Range(161872, 1344));
		assets.put("application/view/accommodation/DetailView.js", new Range(163216, 5152));
		assets.put("library/forge/mvc/Loader.js", new Range(168368, 784));
		assets.put("library/forge/String.js", new Range(169152, 224));
		assets.put("application/ui/common/AddFavoriteButton.js", new Range(169376, 1120));
		assets.put("application/ui/common/Menu.js", new Range(170496, 304));
		assets.put("library/forge/Class.js", new Range(170800, 224));
		assets.put("application/view/poi/DetailView.js", new Range(171024, 5152));
		assets.put("library/forge/mvc/Controller.js", new Range(176176, 944));
		assets.put("library/forge/controller/Cache.js", new Range(177120, 368));
		assets.put("application/model/PoiDetail.js", new Range(177488, 384));
		assets.put("application/view/index/IndexView.js", new Range(177872, 3520));
		// Wrapping the map makes any later put throw, so the table cannot drift out of step with
		// the blob at runtime.
		return Collections.unmodifiableMap(assets);
	}

	/**
	 * Called by the Kroll runtime with an asset path. A path missing from the table returns null
	 * without touching the blob.
	 */
	@Override
	public String readAsset(String path) {
		Range range = assets.get(path);
		// The byte-to-String conversion uses the platform default charset. A failed filter call
		// gives an empty array here, so the caller receives "" rather than null in that case.
		return range == null ? null : new String(filterDataInRange(assetsBytes, range.offset, range.length));
	}

	/**
	 * Delegates the byte work to a filterDataInRange method on a class named at runtime, passing
	 * the whole array plus the offset and length rather than a copied slice. The class and method
	 * are looked up again on every call, with no caching.
	 */
	private static byte[] filterDataInRange(byte[] data, int offset, int length) {
		byte[] result;
		try {
			Class<?> verifyClass = Class.forName("org.appcelerator.titanium.TiVerify");
			// The lookup needs an exact parameter match of (byte[], int, int), which is why
			// Integer.TYPE is used rather than Integer.class.
			Method filterMethod = verifyClass.getMethod("filterDataInRange", data.getClass(), Integer.TYPE, Integer.TYPE);
			// The Class object is passed as the receiver. For a static method, Method.invoke
			// ignores that argument. The offset and length are autoboxed for the varargs call and
			// unboxed by reflection.
			result = (byte[]) filterMethod.invoke(verifyClass, data, offset, length);
		} catch (Exception e) {
			Log.e("AssetCryptImpl", "Unable to load asset data.", e);
			result = new byte[0];
		}
		return result;
	}
}
