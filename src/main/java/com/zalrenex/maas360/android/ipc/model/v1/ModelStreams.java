/*
 * Serializes a sequence of values into one Java object stream, builds the matching input stream
 * with a class filter, and converts certificate lists to and from DER bytes. Model classes call
 * write with their fields in order, and later call read and then readObject once per field in the
 * same order. encode runs before writing and decode after reading, so X509Certificate objects
 * never enter the stream.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Logger3;

/**
 * Writes the fields of the IPC model objects to bytes and reads them back, in field order. Reading
 * accepts only strings, boxed primitives, byte arrays, the plain collections and the model enums,
 * so a payload cannot make this process build other classes. Certificates travel encoded.
 */
public final class ModelStreams {

    private static final String TAG = ModelStreams.class.getSimpleName();

    /**
     * Number and Enum are listed because the stream also names superclasses: an Integer or Long
     * descriptor brings Number with it, and every enum brings java.lang.Enum. "[B" is the JVM name
     * for byte[], which the encoded certificates need.
     */
    private static final Set<String> ALLOWED = new HashSet<String>(Arrays.asList(
            String.class.getName(), Boolean.class.getName(), Integer.class.getName(),
            Long.class.getName(), Number.class.getName(), Enum.class.getName(), "[B",
            "java.util.ArrayList", "java.util.HashMap", "java.util.HashSet",
            "java.util.LinkedHashMap", "java.util.LinkedHashSet"));

    private ModelStreams() {
    }

    /**
     * Logs through Logger3 and returns null, rather than throwing, when serialization fails, for
     * example on a non-serializable value. The model writeToString methods pass that null on.
     */
    public static byte[] write(Object... values) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            for (Object value : values) {
                objectStream.writeObject(value);
            }
            // flush pushes buffered data into byteStream before toByteArray; without it, trailing
            // objects could be missing from the result.
            objectStream.flush();
            return byteStream.toByteArray();
        } catch (IOException e) {
            Logger3.error(TAG, e);
            return null;
        }
    }

    public static ObjectInputStream read(byte[] in) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(in)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Only names under the two prefixes reach Class.forName, which loads the class
                // without initialising it. A name under them that does not exist throws
                // ClassNotFoundException here.
                boolean modelEnum = (name.startsWith("com.zalrenex.maas360.") || name.startsWith("unnamed."))
                        && Enum.class.isAssignableFrom(Class.forName(name, false, ModelStreams.class.getClassLoader()));
                // For example, java.util.TreeSet is neither listed nor a prefixed enum, so the
                // read fails with InvalidClassException before the object is built.
                if (!ALLOWED.contains(name) && !modelEnum) {
                    throw new InvalidClassException(name, "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };
    }

    static ArrayList<byte[]> encode(List<X509Certificate> certificates) {
        ArrayList<byte[]> encoded = new ArrayList<byte[]>();
        if (certificates != null) {
            for (X509Certificate certificate : certificates) {
                try {
                    // Null entries are kept as null so positions line up. A certificate whose
                    // getEncoded throws is logged and dropped, so the list can come back shorter.
                    encoded.add(certificate == null ? null : certificate.getEncoded());
                } catch (CertificateException e) {
                    Logger3.error(TAG, e);
                }
            }
        }
        return encoded;
    }

    /**
     * Anything that is not a List, including null, yields an empty list. A CertificateException is
     * rethrown as IOException so it fits readFromString's throws clause.
     */
    static List<X509Certificate> decode(Object encoded) throws IOException {
        List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        if (encoded instanceof List) {
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (Object bytes : (List<?>) encoded) {
                    certificates.add(bytes == null ? null : (X509Certificate) factory
                            .generateCertificate(new ByteArrayInputStream((byte[]) bytes)));
                }
            } catch (CertificateException e) {
                throw new IOException(e);
            }
        }
        return certificates;
    }
}
