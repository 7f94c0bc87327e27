/*
 * Draws and drives a 300×230 tablet panel on a screen object that it reaches only through
 * TechAccess reflection. The user picks a beam colour and a target, either a listed player or
 * typed X/Z coordinates, and the panel then sends a launch packet. Each public entry point first
 * asks the hooks class whether the screen is custom, and most of them forward to that class when
 * it is. State for each screen lives in a weak map, so it survives re-init. init must run before
 * render or any input handler, because those use the edit boxes it creates.
 */
package com.lanlanex.mod.tech;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public final class TabletUI {
    private static final String HOOKS = "com.lanlanex.mod."+"megafix"+".TechClientHooks", NET = "com.lanlanex.mod.network.";
    private TabletUI() {
    }
    /**
     * Weak keys let a screen's State be collected once nothing else references the screen.
     */
    private static final Map<Object, State> STATES = new WeakHashMap<>();
    /**
     * Panel size in GUI pixels and player rows per page; every widget position below is an offset
     * from leftPos/topPos inside this box.
     */
    private static final int WIDTH = 300, HEIGHT = 230, ROWS = 4, CYAN = 0xFF65E5EB, WHITE = 0xFFE8F4F5, MUTED = 0xFF8DA9B5;

    /**
     * color is a palette index starting at 1, and page is zero-based. ticks drives polling, and
     * age counts ticks since the last player update; age starts at 100 so the list reads as stale
     * (60 or more) until the first reply arrives. focus is -1 for none, 0 for the X box and 1 for
     * the Z box. An empty selected or error means none, and error holds a translation suffix.
     */
    private static final class State {
        int color = 1, page, ticks, age = 100, focus = -1;
        boolean coordinates;
        String selected = "", error = "";
        Object[] boxes = new Object[2];
    }

    /**
     * True only when the hook returns Boolean.TRUE; any other result, including null, means this
     * class handles the screen.
     */
    private static boolean custom(Object s) {
        return TechAccess.yes(TechAccess.call(TechAccess.type(HOOKS), "isCustom", s));
    }

    /**
     * Creates the State on first use, so every caller can assume one exists.
     */
    private static State state(Object s) {
        return STATES.computeIfAbsent(s, key -> new State());
    }

    private static Object text(String suffix, Object... args) {
        return TechLanguage.translated("gui.energyfield.tablet."+suffix, args);
    }

    private static Object literal(String value) {
        return TechAccess.call(TechAccess.type("net.minecraft.network.chat.Component"), "literal", value);
    }

    private static int x(Object s) {
        return TechAccess.integer(TechAccess.field(s, "leftPos"));
    }

    private static int y(Object s) {
        return TechAccess.integer(TechAccess.field(s, "topPos"));
    }

    private static List<?> players(Object s) {
        return (List<?>) TechAccess.field(s, "players");
    }

    private static String name(Object player) {
        return String.valueOf(TechAccess.call(player, "name"));
    }

    private static double number(Object target, String getter) {
        return ((Number) TechAccess.call(target, getter)).doubleValue();
    }

    /**
     * Half-open test: with ax=10 and w=5, mx=14.9 is inside but 15 is not, so touching rectangles
     * never both match.
     */
    private static boolean inside(double mx, double my, int ax, int ay, int w, int h) {
        return mx>=ax&&my>=ay&&mx<ax+w&&my<ay+h;
    }

    /**
     * May be null; myCoordinates checks for this before reading a position.
     */
    private static Object player(Object s) {
        return TechAccess.field(TechAccess.field(s, "minecraft"), "player");
    }

    /**
     * init can run more than once for the same screen; text typed into the previous boxes is
     * captured first and copied into the replacements.
     */
    public static void init(Object s) {
        if (custom(s)) {
            TechAccess.call(TechAccess.type(HOOKS), "initDispatch", s);
            return;
        }
        State state = state(s);
        String[] values = new String[2];
        for (int i = 0; i < 2; i++) {
            if (state.boxes[i]!=null) values[i] = String.valueOf(TechAccess.call(state.boxes[i], "getValue"));
        }

        // The tablet size is written before the original init runs, so any layout it derives from
        // imageWidth/imageHeight sees these values.
        TechAccess.setField(s, "imageWidth", WIDTH);
        TechAccess.setField(s, "imageHeight", HEIGHT);
        TechAccess.call(s, "ef$old$init");
        TabletControl.detachInventory(TechAccess.field(s, "menu"));

        Object font = TechAccess.field(s, "font");
        for (int i = 0; i < 2; i++) {
            // The two boxes sit at x offsets 20 and 155, are 125 wide, and match the hit areas in
            // click.
            Object box = TechAccess.make("net.minecraft.client.gui.components.EditBox", font, x(s)+20+i*135, y(s)+126, 125, 20, literal(new String[]{"X", "Z"}[i]));
            TechAccess.call(box, "setMaxLength", 16);
            TechAccess.call(box, "setTextColor", WHITE);
            // Allows an optional sign, digits and at most one '.' or ',' with digits after it.
            // Partial text such as "-" or "3." passes the filter so typing works, and
            // coordinates() then rejects it.
            TechAccess.call(box, "setFilter", (Predicate<String>) value -> value.matches("[-+]?\\d*(?:[.,]\\d*)?"));
            if (values[i]!=null) TechAccess.call(box, "setValue", values[i]);
            TechAccess.call(s, "addRenderableWidget", box);
            state.boxes[i] = box;
        }
        // values[0] is null only when no earlier box existed, so the player's own position is
        // filled in just once.
        if (values[0] == null) {
            myCoordinates(s, state);
        }
        // Starts with no box focused, and the boxes hidden unless coordinate mode is on.
        focus(state, -1);
        visibility(state);
    }

    /**
     * age grows every tick and resets only in update, so replies that stop coming turn the list
     * stale after 60 ticks. A refresh is requested every 5th tick.
     */
    public static void tick(Object s) {
        if (custom(s)) return;
        State state = state(s);
        state.age++;
        if (++state.ticks%5==0) TabletControl.send(TechAccess.make(NET+"PacketRequestPlayers"));
    }

    /**
     * The player list is stored even for custom screens, before the custom check.
     */
    public static void update(Object s, List<?> updated) {
        TechAccess.setField(s, "players", new ArrayList<>(updated));
        if (custom(s)) return;
        State state = state(s);
        state.age = 0;
        // Keeps page on a valid page: with 5 players the last page is (5-1)/4=1, so page 3 becomes
        // 1. With 0 players, (-1)/4 truncates to 0.
        state.page = Math.min(state.page, Math.max(0, (updated.size()-1)/ROWS));
        // Drops a selection whose name is no longer in the list, so fire cannot target a player
        // who has left.
        if (!state.selected.isEmpty()&&selected(s, state)==null) state.selected = "";
    }

    /**
     * Linear match by name; if two entries share a name, the first one wins.
     */
    private static Object selected(Object s, State state) {
        for (Object player : players(s)) if (name(player).equals(state.selected)) return player;
        return null;
    }

    private static void fill(Object graphics, int x, int y, int w, int h, int color) {
        TechAccess.call(graphics, "fill", x, y, x+w, y+h, color);
    }

    /**
     * Four 1-pixel strips drawn inside the rectangle's own bounds.
     */
    private static void border(Object graphics, int x, int y, int w, int h, int color) {
        fill(graphics, x, y, w, 1, color);
        fill(graphics, x, y+h-1, w, 1, color);
        fill(graphics, x, y, 1, h, color);
        fill(graphics, x+w-1, y, 1, h, color);
    }

    private static void draw(Object s, Object graphics, Object component, int x, int y, int color, int width) {
        Object font = TechAccess.field(s, "font");
        String value = String.valueOf(TechAccess.call(component, "getString"));
        // Text wider than the limit is cut to width-6 pixels plus an ellipsis, so a 130-pixel
        // limit keeps about 124 pixels of text.
        if (TechAccess.integer(TechAccess.call(font, "width", value))>width) {
            value = TechAccess.call(font, "plainSubstrByWidth", value, Math.max(0, width-6))+"…";
        }
        TechAccess.call(graphics, "drawString", font, literal(value), x, y, color, false);
    }

    private static void button(Object s, Object graphics, Object component, int x, int y, int w, int h, boolean enabled, boolean selected, int mx, int my) {
        boolean hover = enabled&&inside(mx, my, x, y, w, h);
        // A selected button keeps its highlight regardless of hover, and a disabled button never
        // shows hover.
        int fill = selected ? 0xFF17424C : hover ? 0xFF203D4A : 0xFF102430;
        int stroke = selected||hover ? CYAN : 0xFF355664;
        fill(graphics, x, y, w, h, fill);
        border(graphics, x, y, w, h, stroke);
        String value = String.valueOf(TechAccess.call(component, "getString"));
        int text = enabled ? WHITE : 0xFF607A84;
        // Centres the label but keeps at least 5 pixels of left padding: w=134 with 40-pixel text
        // gives an offset of 47.
        int tx = x+Math.max(5, (w-TechAccess.integer(TechAccess.call(TechAccess.field(s, "font"), "width", value)))/2);
        // (h-8)/2 centres an 8-pixel line, so h=20 gives y+6.
        draw(s, graphics, component, tx, y+(h-8)/2, text, w-10);
    }

    /**
     * Every rectangle drawn here has a matching hit area in click or scroll, so a layout change
     * must be made in both places.
     */
    public static void render(Object s, Object graphics, int mx, int my, float partialTick) {
        if (custom(s)) {
            TechAccess.call(TechAccess.type(HOOKS), "renderDispatch", s, graphics, mx, my, partialTick);
            return;
        }
        State state = state(s);
        int sx = x(s), sy = y(s);

        fill(graphics, 0, 0, TechAccess.integer(TechAccess.field(s, "width")), TechAccess.integer(TechAccess.field(s, "height")), 0x99060C12);
        fill(graphics, sx, sy, WIDTH, HEIGHT, 0xFF0B1721);
        border(graphics, sx, sy, WIDTH, HEIGHT, 0xFF538995);
        fill(graphics, sx+3, sy+3, WIDTH-6, 25, 0xFF172E3B);
        fill(graphics, sx+10, sy+29, WIDTH-20, 1, CYAN);
        draw(s, graphics, TechLanguage.translated("item.energyfield.energy_tablet"), sx+12, sy+11, WHITE, WIDTH-52);
        // The close box spans sx+272..sx+289, the same area click tests.
        button(s, graphics, literal("×"), sx+WIDTH-28, sy+7, 18, 16, true, false, mx, my);

        Object colorName = TechLanguage.translated(BeamPalette.nameKey(state.color));
        draw(s, graphics, text("color", colorName), sx+12, sy+40, WHITE, 143);
        for (int i = 0; i < BeamPalette.COUNT; i++) {
            // Swatches step 21 pixels: an 18-pixel box plus a 3-pixel gap.
            int swatchX = sx+162+i*21;
            fill(graphics, swatchX, sy+36, 18, 18, 0xFF142630);
            border(graphics, swatchX, sy+36, 18, 18, i==state.color ? WHITE : 0xFF355664);
            fill(graphics, swatchX+3, sy+39, 12, 12, BeamPalette.swatch(i));
        }

        button(s, graphics, text("players", players(s).size()), sx+12, sy+60, 134, 20, true, !state.coordinates, mx, my);
        button(s, graphics, text("coordinates"), sx+154, sy+60, 134, 20, true, state.coordinates, mx, my);
        fill(graphics, sx+12, sy+84, 276, 96, 0xFF09131C);
        border(graphics, sx+12, sy+84, 276, 96, 0xFF294553);

        if (state.coordinates) {
            draw(s, graphics, text("current_dimension"), sx+20, sy+93, MUTED, 260);
            for (int i = 0; i < 2; i++) {
                draw(s, graphics, literal(new String[]{"X", "Z"}[i]), sx+20+i*135, sy+113, CYAN, 125);
                TechAccess.call(state.boxes[i], "render", graphics, mx, my, partialTick);
            }
            Object level = TechAccess.field(TechAccess.field(s, "minecraft"), "level");
            // This height is also the Y value fire sends, so the label shows the launch altitude.
            draw(s, graphics, text("height", TechAccess.integer(TechAccess.call(level, "getMaxBuildHeight"))), sx+20, sy+157, MUTED, 260);
            button(s, graphics, text("my_coordinates"), sx+12, sy+184, 170, 14, true, false, mx, my);
        } else {
            List<?> playerList = players(s);
            int first = state.page*ROWS;
            if (playerList.isEmpty()) {
                // An empty list reads "no_players" while data is fresh and "updating" once it goes
                // stale.
                draw(s, graphics, text(state.age<60 ? "no_players" : "updating"), sx+22, sy+123, MUTED, 250);
            }
            for (int i = 0; i < ROWS && first+i<playerList.size(); i++) {
                Object player = playerList.get(first+i);
                // Rows are 24 pixels tall from sy+85, and the highlight is 23 tall to leave a
                // 1-pixel gap; click uses the same 24-pixel pitch.
                int rowY = sy+85+i*24;
                boolean selected = name(player).equals(state.selected);
                if (selected||inside(mx, my, sx+13, rowY, 274, 24)) {
                    fill(graphics, sx+13, rowY, 274, 23, selected ? 0xFF17424C : 0xFF152D3A);
                }
                if (selected) fill(graphics, sx+13, rowY, 2, 23, CYAN);
                draw(s, graphics, literal(name(player)), sx+21, rowY+3, WHITE, 260);
                // floor rounds toward negative infinity, so x=-0.5 shows as -1, not 0.
                draw(s, graphics, literal("X "+(int)Math.floor(number(player, "x"))+"   Y "+(int)Math.floor(number(player, "y"))+"   Z "+(int)Math.floor(number(player, "z"))), sx+21, rowY+13, MUTED, 260);
            }
            // Ceiling division with a minimum of 1: 9 players give 3 pages, and 0 players give 1.
            int pages = Math.max(1, (playerList.size()+ROWS-1)/ROWS);
            button(s, graphics, literal("‹"), sx+12, sy+184, 22, 14, state.page>0, false, mx, my);
            button(s, graphics, literal("›"), sx+266, sy+184, 22, 14, state.page+1<pages, false, mx, my);
            draw(s, graphics, text(state.age<60 ? "live" : "updating"), sx+44, sy+188, state.age<60 ? CYAN : MUTED, 150);
            draw(s, graphics, literal((state.page+1)+" / "+pages), sx+208, sy+188, MUTED, 50);
        }

        boolean ready = ready(s, state);
        // Status precedence: an error first, then "ready", then the hint for the current mode.
        draw(s, graphics, text(!state.error.isEmpty() ? state.error : ready ? "ready" : state.coordinates ? "enter_coordinates" : "select_player"), sx+12, sy+204, !state.error.isEmpty() ? 0xFFFFAC63 : MUTED, 130);
        draw(s, graphics, text("cost"), sx+12, sy+215, MUTED, 130);
        button(s, graphics, text("fire"), sx+150, sy+202, 138, 20, ready, false, mx, my);
    }

    /**
     * Accepts ',' as a decimal separator, so "12,5" gives 12.5. It returns null for empty or
     * partial text and for non-finite values.
     */
    private static double[] coordinates(State state) {
        double[] values = new double[2];
        try {
            for (int i = 0; i < 2; i++) {
                values[i] = Double.parseDouble(String.valueOf(TechAccess.call(state.boxes[i], "getValue")).replace(',', '.'));
                if (!Double.isFinite(values[i])) return null;
            }
            return values;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Player mode needs a fresh list (age under 60) and a selected player still present.
     * Coordinate mode needs both boxes to parse and TabletControl to accept them for the current
     * level.
     */
    private static boolean ready(Object s, State state) {
        if (!state.coordinates) return state.age<60&&selected(s, state)!=null;
        double[] coordinates = coordinates(state);
        return coordinates!=null&&TabletControl.validCoordinates(TechAccess.field(TechAccess.field(s, "minecraft"), "level"), coordinates[0], coordinates[1]);
    }

    private static void fire(Object s, State state) {
        if (!ready(s, state)) {
            // Stores a translation suffix that render shows until a mode switch, a selection or
            // typing clears it.
            state.error = state.coordinates ? "invalid" : "select_player";
            return;
        }
        double x, z;
        if (state.coordinates) {
            double[] coordinates = coordinates(state);
            x = coordinates[0];
            z = coordinates[1];
        } else {
            Object player = selected(s, state);
            x = number(player, "x");
            z = number(player, "z");
        }
        // Kept as a double so it boxes to Double; make matches constructor parameters by instance
        // type, so x, y and z must all be Double and color an Integer.
        double y = TechAccess.integer(TechAccess.call(TechAccess.field(TechAccess.field(s, "minecraft"), "level"), "getMaxBuildHeight"));
        TabletControl.send(TechAccess.make(NET+"PacketTabletLaunch", x, y, z, state.color));
        // The screen closes only after a launch has been sent; a failed attempt leaves it open
        // with an error.
        TechAccess.call(s, "onClose");
    }

    /**
     * At most one box ends up focused; -1 unfocuses both.
     */
    private static void focus(State state, int value) {
        state.focus = value;
        for (int i = 0; i < 2; i++) {
            TechAccess.call(state.boxes[i], "setFocused", i==value);
        }
    }

    private static void visibility(State state) {
        for (Object box : state.boxes) {
            TechAccess.call(box, "setVisible", state.coordinates);
        }
    }

    private static void myCoordinates(Object s, State state) {
        Object player = player(s);
        if (player==null) return;
        String[] getters = {"getX", "getZ"};
        for (int i = 0; i < 2; i++) {
            // The player's position is floored to whole numbers, so the text always passes the box
            // filter.
            TechAccess.call(state.boxes[i], "setValue", String.valueOf((int)Math.floor(number(player, getters[i]))));
        }
        state.error = "";
    }

    /**
     * Checks run in priority order. Close, swatches and the colour label react to either button,
     * and everything after that reacts to the left button only. Every path returns true, so the
     * click is reported as handled even outside the panel.
     */
    public static boolean click(Object s, double mx, double my, int button) {
        if (custom(s)) return TechAccess.yes(TechAccess.call(TechAccess.type(HOOKS), "mouseClickedDispatch", s, mx, my, button));
        State state = state(s);
        int sx = x(s), sy = y(s);
        if (button!=0&&button!=1) return true;
        if (inside(mx, my, sx+WIDTH-28, sy+7, 18, 16)) {
            TechAccess.call(s, "onClose");
            return true;
        }
        for (int i = 0; i < BeamPalette.COUNT; i++) {
            if (inside(mx, my, sx+162+i*21, sy+36, 18, 18)) {
                state.color = i;
                return true;
            }
        }
        // Clicking the colour label steps the palette, forward with the left button and backward
        // with the right, and BeamPalette.normalize handles the index past either end.
        if (inside(mx, my, sx+12, sy+34, 143, 22)) {
            state.color = BeamPalette.normalize(state.color+(button==1 ? -1 : 1));
            return true;
        }
        if (button!=0) return true;

        if (inside(mx, my, sx+12, sy+60, 134, 20)||inside(mx, my, sx+154, sy+60, 134, 20)) {
            // The tab is picked from x alone: anything at or right of sx+154 is the coordinates
            // tab. Switching clears the error, shows or hides the boxes and focuses X in
            // coordinate mode.
            state.coordinates = mx>=sx+154;
            state.error = "";
            visibility(state);
            focus(state, state.coordinates ? 0 : -1);
            return true;
        }
        if (inside(mx, my, sx+150, sy+202, 138, 20)) {
            fire(s, state);
            return true;
        }
        // The "my coordinates" button shares its row with the pager buttons, so the mode decides
        // which set is tested.
        if (state.coordinates) {
            if (inside(mx, my, sx+12, sy+184, 170, 14)) {
                myCoordinates(s, state);
                return true;
            }
            for (int i = 0; i < 2; i++) {
                if (inside(mx, my, sx+20+i*135, sy+126, 125, 20)) {
                    focus(state, i);
                    TechAccess.call(state.boxes[i], "mouseClicked", mx, my, button);
                    return true;
                }
            }
            // A click anywhere else in coordinate mode unfocuses both boxes.
            focus(state, -1);
            return true;
        }
        if (inside(mx, my, sx+12, sy+184, 22, 14)) {
            state.page = Math.max(0, state.page-1);
        } else if (inside(mx, my, sx+266, sy+184, 22, 14)) {
            state.page = Math.min(Math.max(0, (players(s).size()-1)/ROWS), state.page+1);
        } else if (inside(mx, my, sx+13, sy+85, 274, ROWS*24)) {
            // Row from height: my=sy+85+50 gives (int)(50/24)=2, so page 1 maps to player 6.
            // Indices past the list end are ignored.
            int row = state.page*ROWS+(int)((my-sy-85)/24);
            if (row<players(s).size()) {
                state.selected = name(players(s).get(row));
                state.error = "";
            }
        }
        return true;
    }

    /**
     * Keys are matched by numeric code: 256 closes, 257 or 335 fire, and 258 cycles box focus in
     * coordinate mode, where bit 1 of modifiers reverses the direction.
     */
    public static boolean key(Object s, int key, int scan, int modifiers) {
        if (custom(s)) return TechAccess.yes(TechAccess.call(TechAccess.type(HOOKS), "keyPressedDispatch", s, key, scan, modifiers));
        State state = state(s);
        if (key==256) {
            TechAccess.call(s, "onClose");
            return true;
        }
        if (key==257||key==335) {
            fire(s, state);
            return true;
        }
        if (state.coordinates&&key==258) {
            // floorMod wraps the index: focus -1 moving forward gives 0, and focus 0 moving
            // backward gives 1.
            focus(state, Math.floorMod(state.focus+((modifiers&1)!=0 ? -1 : 1), 2));
            return true;
        }
        // A focused box takes every remaining key, so the inventory key cannot close the screen
        // while the user is typing.
        if (state.coordinates&&state.focus>=0) {
            TechAccess.call(state.boxes[state.focus], "keyPressed", key, scan, modifiers);
            state.error = "";
            return true;
        }
        Object inventoryKey = TechAccess.field(TechAccess.field(TechAccess.field(s, "minecraft"), "options"), "keyInventory");
        if (TechAccess.yes(TechAccess.call(inventoryKey, "matches", key, scan))) TechAccess.call(s, "onClose");
        return true;
    }

    public static boolean character(Object s, char character, int modifiers) {
        if (custom(s)) return TechAccess.yes(TechAccess.call(TechAccess.type(HOOKS), "charTypedDispatch", s, character, modifiers));
        State state = state(s);
        // Typed characters go only to the focused box in coordinate mode; any other character is
        // swallowed.
        if (state.coordinates&&state.focus>=0) {
            TechAccess.call(state.boxes[state.focus], "charTyped", character, modifiers);
            state.error = "";
        }
        return true;
    }

    public static boolean scroll(Object s, double mx, double my, double dx, double dy) {
        // Custom screens return false here, with no forwarding.
        if (custom(s)) return false;
        State state = state(s);
        // The scroll area spans the list and the pager row (84 to 198). Scrolling with positive dy
        // moves one page back, and the result is clamped to the valid pages.
        if (!state.coordinates&&inside(mx, my, x(s)+12, y(s)+84, 276, 114)&&dy!=0) {
            state.page = Math.max(0, Math.min(Math.max(0, (players(s).size()-1)/ROWS), state.page+(dy>0 ? -1 : 1)));
        }
        return true;
    }

    public static boolean release(Object s, double mx, double my, int button) {
        // For a custom screen, the parent container screen's mouseReleased is called through the
        // hook.
        if (custom(s)) return TechAccess.yes(TechAccess.call(TechAccess.type(HOOKS), "special", s, "net.minecraft.client.gui.screens.inventory.AbstractContainerScreen", "mouseReleased", new String[]{"double", "double", "int"}, new Object[]{mx, my, button}));
        return true;
    }

    public static boolean drag(Object s, double mx, double my, int button, double dx, double dy) {
        if (custom(s)) return TechAccess.yes(TechAccess.call(TechAccess.type(HOOKS), "special", s, "net.minecraft.client.gui.screens.inventory.AbstractContainerScreen", "mouseDragged", new String[]{"double", "double", "int", "double", "double"}, new Object[]{mx, my, button, dx, dy}));
        State state = state(s);
        // Drags only reach the focused box, so a text selection can extend.
        if (state.coordinates&&state.focus>=0) TechAccess.call(state.boxes[state.focus], "mouseDragged", mx, my, button, dx, dy);
        return true;
    }
}
