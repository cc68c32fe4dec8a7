/*
 * A name with its string value, both supplied by implementers.
 */
package unnamed;

public interface NameValuePair {
    String getName();

    String getValue();
}
