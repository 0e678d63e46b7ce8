/*
 * Private-constructor singleton whose toString returns the Kotlin Unit name.
 */
package game.support;

public final class UnitObject {
    public static final UnitObject instance = new UnitObject();

    private UnitObject() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
