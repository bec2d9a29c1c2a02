// Small replacement for an outside image loader that cannot be had here.
package unnamed;

public final class LoadFailure {
    public enum Type {
        IO_ERROR, DECODING_ERROR, UNKNOWN
    }

    private final Type type;

    LoadFailure(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
