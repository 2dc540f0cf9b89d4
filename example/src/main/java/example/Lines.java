/*
 * Runs one text action per line against the shared host, for driving the client and the integrated
 * server by script. Each line is split on runs of spaces. A leading slash hands the rest to the
 * client command dispatcher. Otherwise the first word picks an action: most work the client's key
 * mappings, camera, screens and tooltips, while spawning, holding, awards and cues go through
 * host.game. Any RuntimeException is printed instead of thrown. After every non-empty line the
 * game is settled and pending messages printed, so each line's effects show before the next runs.
 */
package example;

import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.network.AttackStartC2S;

import dev.architectury.event.events.client.ClientTooltipEvent;
import dev.architectury.impl.ClientCommands;
import dev.architectury.networking.NetworkManager;
import dev.solbevan.atlasvfx.cue.FxCueArgs;
import dev.solbevan.atlasvfx.cue.FxCues;
import dev.solbevan.atlasvfx.cue.FxEmitter;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.Vec3;

/** The player actions, one a line; see the README for the list. */
final class Lines {
    /**
     * Source of the game, ticking, quitting and message printing; every action reaches the client
     * and server through it.
     */
    private final Host host;

    Lines(Host host) {
        this.host = host;
    }

    /** Runs one line; false once the host should stop. */
    boolean run(String line) {
        // An empty line returns before the settle and message print at the end, so it changes
        // nothing.
        if (line.isEmpty()) return true;
        // A leading space gives an empty first word, which falls to the unknown-action branch; a
        // missing argument throws ArrayIndexOutOfBoundsException, caught below.
        String[] words = line.split(" +");
        try {
            if (line.startsWith("/")) {
                // The raw text after the slash is passed, not the split words, so spacing inside
                // the command stays as typed.
                ClientCommands.execute(line.substring(1));
            } else {
                switch (words[0]) {
                    case "tick" -> {
                        // Plain "tick" runs one tick; "tick 0" or a negative count runs none.
                        int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                        for (int i = 0; i < ticks; i++) host.tick();
                    }
                    case "spawn" -> spawn(words);
                    case "hold" -> hold(words, line);
                    case "turn" -> {
                        // "turn <yaw> <pitch>" sets both angles on the client player.
                        player().setYRot(Float.parseFloat(words[1]));
                        player().setXRot(Float.parseFloat(words[2]));
                    }
                    // Only first person goes to third-person back; any other view, front included,
                    // returns to first person.
                    case "view" -> mc().options.setCameraType(mc().options.getCameraType().isFirstPerson()
                            ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
                    // Any word but "on" releases the sprint key.
                    case "sprint" -> mc().options.keySprint.setDown(words[1].equals("on"));
                    case "move" -> move(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    case "attack" -> press(mc().options.keyAttack);
                    case "as" -> as(words);
                    // Matches the mapping's name, its translation key, e.g. "key key.jump"; the
                    // first match wins.
                    case "key" -> press(mc().options.keyMappings.stream().filter(k -> k.getName().equals(words[1])).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("No key mapping " + words[1])));
                    case "screen" -> screen();
                    // The label is the rest of the raw line, so a label with spaces survives the
                    // split.
                    case "click" -> click(line.substring("click ".length()));
                    case "close" -> {
                        if (mc().screen != null) mc().screen.onClose();
                    }
                    case "tooltip" -> tooltip();
                    case "reload" -> {
                        // Client resources reload first, then the server's.
                        host.game.reloadClient();
                        host.game.server.reloadResources();
                    }
                    case "award" -> award(ResourceLocation.parse(words[1]));
                    case "cue" -> cue(words);
                    case "quit" -> {
                        host.quit();
                        // Returns before the settle, so nothing more runs after quitting.
                        return false;
                    }
                    default -> System.out.println("[host] Unknown action: " + words[0]);
                }
            }
        } catch (RuntimeException e) {
            // The line still reaches the settle and print below after a failure, so partial
            // effects are shown.
            System.out.println("[host] Can't do '" + line + "': " + e);
        }
        host.game.settle();
        host.printMessages();
        return true;
    }

    private Minecraft mc() {
        return host.game.minecraft;
    }

    private LocalPlayer player() {
        // Null before a player has joined; actions then fail with a NullPointerException, which
        // run catches.
        return mc().player;
    }

    private ServerPlayer serverPlayer(String name) {
        return host.game.serverPlayer(name);
    }

    /**
     * Needs three numbers at from, from+1 and from+2, read as x, y, z.
     */
    private static Vec3 at(String[] words, int from) {
        return new Vec3(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    /** A key pressed and let go before the next tick. */
    private static void press(KeyMapping key) {
        key.setDown(true);
        key.setDown(false);
    }

    private void spawn(String[] words) {
        // "spawn player <name> x y z" puts the coordinates at index 3; "spawn <id> x y z" puts
        // them at index 2.
        if (words[1].equals("player")) {
            Vec3 at = at(words, 3);
            host.game.addPlayer(words[2], at.x, at.y, at.z);
            return;
        }
        // The id always gets the default namespace, so "spawn zombie 0 64 0" looks up
        // minecraft:zombie; players are refused here since they come only through the named form
        // above.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace(words[1]));
        if (type == null || type == EntityType.PLAYER) throw new IllegalArgumentException("Can't spawn " + words[1]);
        Vec3 at = at(words, 2);
        host.game.spawn(type, at.x, at.y, at.z);
    }

    /** {@code hold <item id> [offhand] [<enchantment>=<level>...] [name=<text>]}, on the server and this client alike. */
    private void hold(String[] words, String line) {
        // Unlike spawn, the id is parsed as given, so it may carry its own namespace.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1]));
        if (item == null) throw new IllegalArgumentException("Unknown item " + words[1]);
        ItemStack stack = new ItemStack(item);
        EquipmentSlot slot = EquipmentSlot.MAINHAND;
        for (int i = 2; i < words.length; i++) {
            // Options after the id are read in order; "offhand" may come anywhere before the name.
            if (words[i].equals("offhand")) {
                slot = EquipmentSlot.OFFHAND;
            } else if (words[i].startsWith("name=")) {
                // Everything after the first "name=" in the raw line, spaces included, becomes the
                // name, and parsing stops, so the name must come last: "hold minecraft:stick
                // name=Big Stick" names it "Big Stick".
                stack.set(DataComponents.CUSTOM_NAME, Component.literal(line.substring(line.indexOf("name=") + 5)));
                break;
            } else {
                // Any other word is <enchantment>=<level>: "minecraft:sharpness=3" gives level 3;
                // a word without "=" throws on pair[1].
                String[] pair = words[i].split("=");
                ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(pair[0]));
                Holder<Enchantment> enchantment = BuiltInRegistries.ENCHANTMENT.getHolder(key);
                if (enchantment == null) throw new IllegalArgumentException("Unknown enchantment " + pair[0]);
                stack.enchant(enchantment, Integer.parseInt(pair[1]));
            }
        }
        host.game.hold(slot, stack);
    }

    private void move(float forward, float strafe) {
        var options = mc().options;
        // Only the sign of each value counts: zero releases both keys of that axis. "move 1 -0.5"
        // holds forward and right; a positive strafe holds left.
        options.keyUp.setDown(forward > 0);
        options.keyDown.setDown(forward < 0);
        options.keyLeft.setDown(strafe > 0);
        options.keyRight.setDown(strafe < 0);
    }

    /** {@code as <name> attack}: the other player's client clicks, sending the server the swing it starts. */
    private void as(String[] words) {
        // Needs a third word, else words[2] throws.
        if (!words[2].equals("attack")) throw new IllegalArgumentException("Only 'attack' can be done as another player");
        ServerPlayer other = serverPlayer(words[1]);
        Vec3 eye = other.getEyePosition();
        // The ray ends at the eye plus the look direction scaled by the player's entity
        // interaction range.
        Vec3 reach = eye.add(other.getViewVector(1.0F).scale(other.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE)));
        int target = -1;
        // Candidates come from the player's box grown 6 blocks each way, so an entity outside that
        // box is never hit, whatever the range.
        for (LivingEntity candidate : other.level().getEntitiesOfClass(LivingEntity.class, other.getBoundingBox().inflate(6),
                e -> e != other && e.isAlive())) {
            // Each candidate the ray crosses overwrites the id, so the last one in list order
            // wins, not the nearest; -1 stays when nothing is hit.
            if (candidate.getBoundingBox().clip(eye, reach) != null) target = candidate.getId();
        }
        // Goes through the host-side sendToServer overload, so the server handles it as coming
        // from the other player, with that player's current rotation.
        NetworkManager.sendToServer(other, new AttackStartC2S(target, other.getYRot(), other.getXRot(), other.getYRot(),
                other.getXRot(), ComboSlot.FIRST, 0.0F, false, false));
        other.swing(InteractionHand.MAIN_HAND);
    }

    private void screen() {
        if (mc().screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + mc().screen.getClass().getSimpleName());
        for (GuiGraphics.DrawnText text : host.game.renderScreen()) {
            // Only the low 24 bits are compared, so alpha is ignored: 0xFFFF5555 prints "
            // (#FF5555)", while 0xFFFFFFFF prints no suffix.
            System.out.println("[screen]   " + text.text() + ((text.color() & 0xFFFFFF) != 0xFFFFFF
                    ? String.format(" (#%06X)", text.color() & 0xFFFFFF) : ""));
        }
    }

    /** A click on the text the screen last drew with that label. */
    private void click(String label) {
        if (mc().screen == null) throw new IllegalStateException("No screen is open");
        // Renders the screen again for current positions; if several texts read the same, the
        // first in the returned list is clicked.
        GuiGraphics.DrawnText text = host.game.renderScreen().stream().filter(t -> t.text().equals(label)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Nothing on the screen reads " + label));
        // Button 0 at one pixel right and four below the text's origin.
        mc().screen.mouseClicked(text.x() + 1, text.y() + 4, 0);
    }

    private void tooltip() {
        ItemStack stack = player().getMainHandItem();
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL);
        // Listeners of the Architectury tooltip event append to the vanilla lines before they are
        // printed.
        ClientTooltipEvent.ITEM.invoker().append(stack, lines, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL);
        lines.forEach(line -> Host.print("[tooltip]", line));
    }

    private void award(ResourceLocation id) {
        // Finds the server player whose name matches the local client player.
        ServerPlayer player = serverPlayer(player().getName().getString());
        AdvancementHolder advancement = host.game.server.getAdvancements().get(id);
        if (advancement == null) throw new IllegalArgumentException("Unknown advancement " + id);
        host.game.award(player, advancement);
    }

    /** {@code cue <id> x y z} or {@code cue telegraph <circle|ring|cone|line> x y z}: a server-side caller of the cue API. */
    private void cue(String[] words) {
        // Cues always go to the overworld.
        ServerLevel level = host.game.server.overworld();
        if (words[1].equals("telegraph")) {
            // Telegraph coordinates start at index 3, after the shape; a plain cue's start at
            // index 2.
            Vec3 at = at(words, 3);
            TelegraphArea area = switch (words[2]) {
                // Each shape has fixed sizes; only its position comes from the line.
                case "circle" -> new TelegraphArea.Circle(at, 2.5F);
                case "ring" -> new TelegraphArea.Ring(at, 1.5F, 3.0F);
                case "cone" -> new TelegraphArea.Cone(at, 0.0F, 5.0F, 30.0F);
                case "line" -> new TelegraphArea.Line(at, 0.0F, 6.0F, 0.75F);
                default -> throw new IllegalArgumentException("Unknown shape " + words[2]);
            };
            FxEmitter.telegraph(level, area, 40, FxCues.DANGER);
        } else {
            // The cue id is parsed with its own namespace, and the args carry the level's current
            // game time.
            FxEmitter.emit(level, ResourceLocation.parse(words[1]), FxCueArgs.at(FxCues.DANGER, at(words, 2), 1.0F, 1, level.getGameTime()));
        }
    }
}
