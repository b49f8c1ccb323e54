// Stand-in for Minecraft's ServerAddress (the game is not available here): host and port parsed from "host[:port]".
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ServerAddress m_171864_(String address) {
        String text = address.trim();
        int colon = text.lastIndexOf(':');
        if (colon > 0 && text.indexOf(':') == colon) {
            try {
                int port = Integer.parseInt(text.substring(colon + 1));
                if (port > 0 && port <= 65535) return new ServerAddress(text.substring(0, colon), port);
            } catch (NumberFormatException ignored) {
                // Not a port: the whole text is the host.
            }
            return new ServerAddress("server.invalid", 25565);
        }
        return new ServerAddress(text, 25565);
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
