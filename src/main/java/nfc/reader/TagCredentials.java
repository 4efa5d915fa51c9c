/*
 * Value object holding the primary and secondary key strings built from tag reads, with equality,
 * hashing and text form all based on both fields.
 */
package nfc.reader;

import errors.ErrorLog;

import java.util.Arrays;
import java.util.Objects;

public final class TagCredentials extends ErrorLog {
    public final String primaryKey;
    public final String secondaryKey;

    public TagCredentials(String primaryKey, String secondaryKey) {
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }

    /**
     * Equal only to another TagCredentials whose two keys both match; a null key matches only a
     * null key, as Objects.equals allows.
     */
    @Override
    public final boolean equals(Object object) {
        boolean z = true;

        if (this == object) {
            return true;
        }
        if (object instanceof TagCredentials) {
            TagCredentials object2 = (TagCredentials) object;
            String object3 = object2.primaryKey;
            String object4 = this.primaryKey;

            if (!Objects.equals(object4, object3) || !Objects.equals(this.secondaryKey, object2.secondaryKey)) {
                z = false;
            }
            return z;
        }
        return false;
    }

    /**
     * Takes the hash of both keys, multiplies it by 31 and adds the class's hash, so equal objects
     * give equal hashes. The class term is the Class object's identity hash, so values can differ
     * between runs.
     */
    @Override
    public final int hashCode() {
        Object[] orderedElements = {this.primaryKey, this.secondaryKey};
        int object2 = (Arrays.hashCode(orderedElements) * 31);
        int object3 = object2 + TagCredentials.class.hashCode();
        int hashValue = object3;
        return hashValue;
    }

    /**
     * Splits a semicolon-separated list of field names and writes ClassName[name=value, ...],
     * taking values from primaryKey and then secondaryKey in that order. The loop stops at the end
     * of the name list, so fields without a name are left out. When the name list is empty, only
     * ClassName[] is written.
     */
    @Override
    public final String toString() {
        Object[] objectArray = new Object[2];
        objectArray[0] = this.primaryKey;
        objectArray[1] = this.secondaryKey;

        Object[] dataObj = objectArray;
        String delimiter = ";";
        String tagContents = "";

        String[] tagContentsBuilt;
        if (tagContents.length() == 0) {
            tagContentsBuilt = new String[0];
        } else {
            tagContentsBuilt = tagContents.split(delimiter);
        }

        StringBuilder tagData = new StringBuilder();
        tagData.append(TagCredentials.class.getSimpleName());
        tagData.append("[");
        int i = 0;

        boolean validField;
        do {
            validField = true;
            if (i >= tagContentsBuilt.length) {
                break;
            }
            String _temp_object = tagContentsBuilt[i];

            tagData.append(_temp_object);
            tagData.append("=");
            Object sensitiveData = dataObj[i];

            tagData.append(sensitiveData);
            // Leaves out the separator after the last name.
            if (i == tagContentsBuilt.length - 1) {
                validField = false;
            }

            if (validField) {
                String spaceDelimiter = ", ";

                tagData.append(spaceDelimiter);
            }

            i++;

        } while (true);
        tagData.append("]");
        return tagData.toString();
    }
}
