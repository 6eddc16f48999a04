// Does the Titanium runtime's part: asks the asset provider for each path given and prints its size.
import com.t4.consulting.mobiljeveraktiv.AssetCryptImpl;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class ReadAsset
{
	public static void main(String[] args)
	{
		// The provider is held as the runtime's AssetCrypt interface, so readAsset is the only
		// call made on it.
		KrollAssetHelper.AssetCrypt assetCrypt = new AssetCryptImpl();
		// With no arguments the loop runs zero times and nothing is printed.
		for (String path : args) {
			String asset = assetCrypt.readAsset(path);
			// A null result is reported as not listed; otherwise the count is the returned
			// String's chars, not bytes.
			System.out.println(path + ": " + (asset == null ? "not listed" : asset.length() + " chars"));
		}
	}
}
