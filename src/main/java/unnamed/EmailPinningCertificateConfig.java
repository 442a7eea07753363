/*
 * Certificate policy for one email pinning certificate resource: its id, name, the
 * EMAIL_PINNING_CERT source and the current email policy settings go to BaseCertPolicy.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class EmailPinningCertificateConfig extends BaseCertPolicy
{
    public EmailPinningCertificateConfig(final String resourceId, final String resourceName)
    {
        super(resourceId, resourceName, DocumentSource.EMAIL_PINNING_CERT, ControlApplication.getInstance().getPolicyManager().getEmailPolicy().getSettings());
    }
}
