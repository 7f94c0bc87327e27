// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.RenderStateShard (not the real game): a named piece of render state; nothing is set on a GPU.
package net.minecraft.client.renderer;

public class RenderStateShard {
    protected static final RenderStateShard RENDERTYPE_LIGHTNING_SHADER = new RenderStateShard("rendertype_lightning_shader");
    protected static final RenderStateShard LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning_transparency");
    protected static final RenderStateShard LEQUAL_DEPTH_TEST = new RenderStateShard("lequal_depth_test");
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");
    protected static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");
    protected static final RenderStateShard MAIN_TARGET = new RenderStateShard("main_target");

    protected final String name;

    public RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
