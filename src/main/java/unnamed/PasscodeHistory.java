package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The hashes of the last passcodes, newest first, so a new passcode can be refused when it was
 * used lately. Its encoding (getValue / setKey) is the hashes joined by ",".
 */
public class PasscodeHistory implements PasscodeStore2 {

	private final List<String> hashes = new ArrayList<String>();

	/**
	 * The encoding of the kept hashes.
	 */
	@Override
	public String getValue() {
		return TextUtils.join(",", hashes);
	}

	/**
	 * Keeps only the newest count hashes; 0 or less keeps none.
	 */
	@Override
	public void setValue(int count) {
		while (hashes.size() > Math.max(count, 0)) {
			hashes.remove(hashes.size() - 1);
		}
	}

	/**
	 * Adds the hash of a new passcode as the newest.
	 */
	@Override
	public void setName(String hash) {
		if (!TextUtils.isEmpty(hash)) {
			hashes.remove(hash);
			hashes.add(0, hash);
		}
	}

	/**
	 * Loads the hashes from an encoding that getValue gave.
	 */
	@Override
	public void setKey(String encoding) {
		hashes.clear();
		if (!TextUtils.isEmpty(encoding)) {
			for (String hash : encoding.split(",")) {
				if (!hash.isEmpty()) {
					hashes.add(hash);
				}
			}
		}
	}

	@Override
	public boolean matches(String hash) {
		return hash != null && hashes.contains(hash);
	}
}
