/*
 * A fixed list of two package names, added by the constructor.
 */
package unnamed;

import java.util.ArrayList;

final class FirmwareUpdatePackages extends ArrayList<String>{

private static final long serialVersionUID = 1L;

	FirmwareUpdatePackages(){
		add("com.sec.android.fotaclient");
		add("com.wssyncmldm");
	}
}
