// Stand-in for Minecraft's ServerAddress: "host[:port]", port 25565 by default.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String getHost, int getPort) {
    /**
     * Unlike Minecraft, empty hosts and ports over 65535 still parse.
     */
    public static ServerAddress parseString(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            try {
                return new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            } catch (NumberFormatException ignored) {
                return new ServerAddress("server.invalid", 25565);
            }
        }
        return new ServerAddress(address, 25565);
    }
}
