/*
 * Takes a snapshot of a Hashtable's entries when constructed and later turns its values into one
 * ASN.1 vector. Each value that is a Vector adds one PairSequence per element, and any other value
 * adds a single PairSequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HashtableFlattener {
    private Hashtable hashTable = new Hashtable();

    public HashtableFlattener(Hashtable hashTable) {
        // The copy holds the same key and value objects, so adding or removing entries in the
        // caller's table later does not change what flatten sees.
        this.hashTable = copyTable(hashTable);
    }

    private Hashtable copyTable(Hashtable hashTable) {
        Hashtable copyHashtable = new Hashtable();
        Enumeration keys=hashTable.keys();
        while(keys.hasMoreElements())
        {
            Object key=keys.nextElement();
            copyHashtable.put(key, hashTable.get(key));
        }
        return copyHashtable;
    }

    public ASN1EncodableVector flatten() {
        ASN1EncodableVector flatVector = new ASN1EncodableVector();
        // Output order follows the Hashtable's value enumeration, not insertion order.
        Enumeration elements = hashTable.elements();
        while (elements.hasMoreElements()) {
            Object object = elements.nextElement();
            if (object instanceof Vector) {
                Vector vector = (Vector) object;
                Enumeration vectorElements = vector.elements();
                while (vectorElements.hasMoreElements()) {
                    flatVector.add(PairSequence.getInstance(vectorElements.nextElement()));
                }
            } else {
                flatVector.add(PairSequence.getInstance(object));
            }
        }
        return flatVector;
    }
}
