/*
 * Mutable pair of a label string and its value string.
 */
package app.album.adapter;

public class LabelPair {
    public LabelPair(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String value;
    public String label;
}
