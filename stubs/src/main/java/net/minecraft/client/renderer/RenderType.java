// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.RenderType (not the real game): a named vertex format, mode and state set.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Here create drops the buffer size, crumbling and sort-on-upload flags that the game keeps, and
 * the built-in solid and translucent types carry an empty state set instead of the game's shader,
 * texture and lightmap shards.
 */
public class RenderType extends RenderStateShard {
    private static final RenderType SOLID = create("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 256, true, false, CompositeState.builder().createCompositeState(true));
    private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 256, true, true, CompositeState.builder().createCompositeState(true));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, state);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public static final class CompositeState {
        public final Map<String, RenderStateShard> states;
        public final boolean outline;

        private CompositeState(Map<String, RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private final Map<String, RenderStateShard> states = new LinkedHashMap<>();

            private CompositeStateBuilder set(String kind, RenderStateShard shard) {
                states.put(kind, shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(RenderStateShard shard) {
                return set("shader", shard);
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard shard) {
                return set("transparency", shard);
            }

            public CompositeStateBuilder setDepthTestState(RenderStateShard shard) {
                return set("depth_test", shard);
            }

            public CompositeStateBuilder setCullState(RenderStateShard shard) {
                return set("cull", shard);
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard shard) {
                return set("write_mask", shard);
            }

            public CompositeStateBuilder setOutputState(RenderStateShard shard) {
                return set("output", shard);
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(new LinkedHashMap<>(states), outline);
            }
        }
    }
}
