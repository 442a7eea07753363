package unnamed;

public class CertificationRequestInfoGenerator extends l {
    j version = new j(0L);
    v attributes = null;
    do_ subject;
    eb subjectPublicKeyInfo;

    public CertificationRequestInfoGenerator(do_ subject, eb subjectPublicKeyInfo, v attributes) {
        this.subject = subject;
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        this.attributes = attributes;

        // subject and subjectPublicKeyInfo are required. attributes may be null and is then left
        // out.
        if (this.subject == null || version == null || subjectPublicKeyInfo == null) {
            throw new IllegalArgumentException("Not all mandatory fields set in CertificationRequestInfo generator.");
        }
    }

    @Override
    public s d() {

        e vector = new e();

        // Element order is fixed: version, subject and key info, then the optional attributes.
        vector.a(version);
        vector.a(subject);
        vector.a(subjectPublicKeyInfo);

        if (attributes != null) {
            vector.a(new bi(false, 0, attributes));
        }

        return new bd(vector);
    }
}
