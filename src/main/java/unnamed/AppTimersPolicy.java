/*
 * Finds the "appTimers" payload in a policy's PolicyData array and turns its frequency values into
 * the bounds and intervals this settings object reports. applyPayload multiplies each integer
 * entry by 60 and stores the result. Keys that are absent or not integers leave the field as it
 * was. getMinValue and getMaxValue return -1 until a payload sets them, because reset puts both
 * there.
 */
package unnamed;

import android.util.Log;

public abstract class AppTimersPolicy implements BoundedSettings {

	private static final String TAG = AppTimersPolicy.class.getSimpleName();

	private int minValue;
	private int maxValue;
	
	private int visitedLinksUploadFrequency;
	private int dataGroupFrequency;

	@Override
	public boolean applyPolicy(ConfigValue policy) {
		ConfigValue[] elements = ((ConfigArray) ((ConfigDictionary) policy).get("PolicyData")).getArray();
		for(ConfigValue p : elements) {
			ConfigDictionary dict2 = (ConfigDictionary) p;
			ConfigString type = (ConfigString) dict2.get("PayloadIdentifier");

			if(type != null && "appTimers".equals(type.getContent())) {
				log(Log.DEBUG, TAG, type.getContent() +" payload found.");
				this.applyPayload(dict2);
				return true;
			}
		}
		log(Log.DEBUG, TAG, this.toString());
		return true;
		
	}
	
	private void applyPayload(ConfigDictionary conf) {
		if(conf != null){

			//data collection frequency
			if(conf.get("dataCollectionFreq") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("dataCollectionFreq");
				if(value != null && value.isInteger()) {
					// For example, dataCollectionFreq 5 becomes minValue 300, and heartbeatFreq
					// feeds maxValue the same way.
					minValue = value.intValue() * 60;
				}
			}

			//heartbeat frequency
			if(conf.get("heartbeatFreq") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("heartbeatFreq");
				if(value != null && value.isInteger()) {
					maxValue = value.intValue() * 60;
				}
			}

			//data group frequency
			if(conf.get("dataGroupFreq") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("dataGroupFreq");
				if(value != null && value.isInteger()) {
					dataGroupFrequency = value.intValue() * 60;
				}
			}

			//visited links upload frequency
			if(conf.get("visitedLinksUploadFreq") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("visitedLinksUploadFreq");
				if(value != null && value.isInteger()) {
					visitedLinksUploadFrequency = value.intValue() * 60;
				}
			}
		}
		
	}

	@Override
	public void reset() {
		// Only the two bounds are reset; the data-group and visited-links values keep whatever a
		// previous payload set.
		this.minValue = -1;
		this.maxValue = -1;
	}

	@Override
	public int getMinValue() {
		return minValue;
	}
	
	@Override
	public int getMaxValue() {
		return maxValue;
	}

}
