// Stand-in for Minecraft 1.21.1 net.minecraft.client.KeyMapping (not the real game): a named binding to one key code.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == key;
    }

    @Override
    public String toString() {
        return name;
    }
}
