/*
 * Private-constructor singleton with a static factory that builds a fixed KotlinVersion.
 */
package game.support;

import kotlin.KotlinVersion;

final class ConfigFactory {
    public static final ConfigFactory instance = new ConfigFactory();

    private ConfigFactory() {
    }

    /**
     * Each call returns a new KotlinVersion.
     */
    public static final KotlinVersion defaultConfig() {
        return new KotlinVersion(2, 1, 10);
    }
}
