// Stand-in for Minecraft's Direction (class_2350) with its Axis and AxisDirection: only the members this mod calls.
package net.minecraft;

/**
 * Six directions, each an axis and a sign; the opposite is the other sign on the same axis, and a
 * lookup by axis and sign that matches none throws.
 */
public enum class_2350 {
    field_11033("down", class_2351.field_11052, class_2352.field_11060),
    field_11036("up", class_2351.field_11052, class_2352.field_11056),
    field_11043("north", class_2351.field_11051, class_2352.field_11060),
    field_11035("south", class_2351.field_11051, class_2352.field_11056),
    field_11039("west", class_2351.field_11048, class_2352.field_11060),
    field_11034("east", class_2351.field_11048, class_2352.field_11056);

    private final String name;
    private final class_2351 axis;
    private final class_2352 direction;

    class_2350(String name, class_2351 axis, class_2352 direction) {
        this.name = name;
        this.axis = axis;
        this.direction = direction;
    }

    public class_2351 method_10166() {
        return axis;
    }

    public class_2352 method_10171() {
        return direction;
    }

    public String method_10151() {
        return name;
    }

    public class_2350 method_10153() {
        for (class_2350 other : values()) {
            if (other.axis == axis && other.direction != direction) {
                return other;
            }
        }
        throw new IllegalStateException();
    }

    /** byName: the direction of that name, or null. */
    public static class_2350 method_10168(String name) {
        for (class_2350 value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return null;
    }

    public static class_2350 method_10169(class_2351 axis, class_2352 direction) {
        for (class_2350 value : values()) {
            if (value.axis == axis && value.direction == direction) {
                return value;
            }
        }
        throw new IllegalArgumentException("No such direction: " + axis + " " + direction);
    }

    public enum class_2351 {
        field_11048, field_11052, field_11051
    }

    public enum class_2352 {
        field_11056, field_11060
    }
}
