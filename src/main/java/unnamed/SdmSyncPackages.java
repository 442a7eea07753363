/*
 * A fixed list of two package names, added by the constructor.
 */
package unnamed;

import java.util.ArrayList;

final class SdmSyncPackages extends ArrayList<String>{

private static final long serialVersionUID = 1L;

	SdmSyncPackages(){
		add("com.samsung.sdm");
		add("com.samsung.syncmlservice");
	}
}
