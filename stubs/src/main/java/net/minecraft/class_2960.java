// Stand-in for Minecraft's Identifier (class_2960): a namespace and a path, parsed from "ns:path".
package net.minecraft;

/**
 * Parses "ns:path" rejecting only a second colon; the game checks every character and throws
 * InvalidIdentifierException.
 */
public final class class_2960 {
    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Identifier.of(String): "ns:path", or "path" in the minecraft namespace. */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return new class_2960("minecraft", id);
        }
        if (id.indexOf(':', colon + 1) >= 0) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
        }
        return new class_2960(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
