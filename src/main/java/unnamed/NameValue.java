/*
 * Immutable name/value pair whose name must be non-null while the value may be null; it serves as
 * the element type of the form parameter lists.
 */
package unnamed;

import java.io.Serializable;

public class NameValue implements Serializable, Cloneable, NameValuePair {

    private final String name;
    private final String value;

    public NameValue(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    /**
     * Object.clone gives a shallow copy, which shares the same two immutable strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Pairs are equal when names match and values are both null or equal by equals, e.g. (a, null)
     * equals (a, null) but not (a, "").
     */
    public boolean equals(Object object) {
        if (object == null) return false;
        if (this == object) return true;
        if (object instanceof NameValue) {
            NameValue that = (NameValue) object;
            return this.name.equals(that.name)
                    && ((this.value == that.value)
                    || ((this.value != null) && this.value.equals(that.value)));
        } else {
            return false;
        }
    }

    public int hashCode() {
        int hash = 17;
        hash = HashUtil.hash(hash, this.name);
        hash = HashUtil.hash(hash, this.value);
        return hash;
    }

    /**
     * A null value prints just the name, e.g. "flag"; otherwise it prints "name=value", such as
     * "uid=7".
     */
    public String toString() {
        if (this.value == null) {
            return this.name;
        } else {
            StringBuilder buf = new StringBuilder();
            buf.append(this.name);
            buf.append("=");
            buf.append(this.value);
            return buf.toString();
        }
    }
}
