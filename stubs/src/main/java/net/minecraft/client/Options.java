// Stand-in for Minecraft 1.21.1 net.minecraft.client.Options (not the real game): the key bindings and view options the mod reads.
package net.minecraft.client;

public class Options {
    // Left mouse button and the E key, as GLFW numbers them.
    public final KeyMapping keyAttack = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Boolean> bobView() {
        return bobView;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
