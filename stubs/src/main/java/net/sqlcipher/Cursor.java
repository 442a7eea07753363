package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor type (the library ships only as a native AAR that cannot load on
 * the JVM). It is the platform cursor under the name the code imports.
 */
public interface Cursor extends android.database.Cursor {
}
