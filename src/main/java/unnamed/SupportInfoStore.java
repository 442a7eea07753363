package unnamed;

import com.zalrenex.maas360.android.webservices.resources.v10.apps.MaaSSupportInfoDetail;

import java.util.List;

/**
 * Store for support info details
 */
public interface SupportInfoStore {
    public List<MaaSSupportInfoDetail> loadAll();
    public MaaSSupportInfoDetail findByKey(String key);
    public void replaceAll(List<MaaSSupportInfoDetail> supportInfoList);
    public void clear();
    public void remove(String key);
    public void save(List<MaaSSupportInfoDetail> supportInfoList);

    /** The support info of this package, or null (see findByKey). */
    public default MaaSSupportInfoDetail getSupportInfo(String packageName) {
        return findByKey(packageName);
    }
}
