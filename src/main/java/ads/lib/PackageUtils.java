package ads.lib;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

	// the package names of the apps installed on the device
	public static List<String> getInstalledPackages(Context context) {
		List<String> names = new ArrayList<String>();
		// Flags 0 asks only for basic package info; the result has one name per installed package.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}
}
