/*
 * Declares a Lifecycle store that takes a list of UserCustomAttribute values, returns stored
 * attributes as a string-keyed map, and can clear them.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;
import com.zalrenex.maas360.android.webservices.resources.v10.user.UserCustomAttribute;

import java.util.List;
import java.util.Map;

public interface UserAttributeStore extends Lifecycle {
    void setAttributes(List<UserCustomAttribute> list);

    Map<String, MaaS360UserCustomAttribute> getAttributes();

    void clearAttributes();
}
