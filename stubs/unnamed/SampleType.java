// Small replacement for an outside image loader that cannot be had here.
package unnamed;

/** IN_SAMPLE_INT: decode at 1/n size, n being a whole number, so the image fits the screen. */
public enum SampleType {
    IN_SAMPLE_INT
}
