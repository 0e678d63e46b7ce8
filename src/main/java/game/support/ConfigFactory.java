package game.support;

final class ConfigFactory {
    public static final ConfigFactory instance = new ConfigFactory();

    private ConfigFactory() {
    }

    /**
     * Each call returns a new Config.
     */
    public static final Config defaultConfig() {
        return new Config(2, 1, 10);
    }
}
