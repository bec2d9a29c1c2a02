// Small replacement for an outside image loader that cannot be had here.
package unnamed;

public enum QueueOrder {
    LIFO
}
