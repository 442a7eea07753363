package unnamed;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * Rows are chosen by SettingType. Records are identified by dysId, and record ids by cloudType.
 */
public interface SettingsStore {
	public long getRecordId(SettingType row, String cloudType);
	public List<Pair<String, Long>> getRecordVersions(SettingType row);
	public boolean saveRecord(SettingType row, String dysId, String cloudType, long recordId);
	public CdnAppEntry getRecord(SettingType row, String dysId);
	public Map<String, CdnAppEntry> getRecordMap(SettingType row);
	public boolean deleteRecord(SettingType row, String dysId);

	/** The download id kept for the tag under this setting type; -1 when there is none. */
	default long getDownloadId(SettingType row, String tag) {
		return getRecordId(row, tag);
	}
}
