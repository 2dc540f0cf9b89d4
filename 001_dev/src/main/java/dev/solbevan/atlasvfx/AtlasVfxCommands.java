/*
 * Registers a client-side `/atlasvfx` command whose verbs each read a free-form tail of words and
 * then start one visual effect on the local player or on the entity under the crosshair.
 * `withOptions` gives every verb the same two entry points: the bare verb runs with an empty
 * string, and a greedy tail is passed through raw. Each verb lower-cases and splits that tail on
 * whitespace, folds known words into local settings, sends any six-hex-digit word through
 * `colour`, and rejects anything else before anything is played. One-shot effects go to `FxWorld`;
 * auras are kept in `AURAS` so a later run can detach them, and looks and overlays update
 * per-entity `CharacterEffects` state. The private `At` record schedules a delayed call, used for
 * the slash flash and the trail release.
 */
package dev.solbevan.atlasvfx;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.solbevan.atlasvfx.aura.Aura;
import dev.solbevan.atlasvfx.aura.Auras;
import dev.solbevan.atlasvfx.character.BodyPart;
import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.character.OverlayPass;
import dev.solbevan.atlasvfx.character.Substitution;
import dev.solbevan.atlasvfx.character.Substitutions;
import dev.solbevan.atlasvfx.cue.FxCueStyles;
import dev.solbevan.atlasvfx.parity.ParityCommand;
import dev.solbevan.atlasvfx.telegraph.Telegraph;
import dev.solbevan.atlasvfx.telegraph.TelegraphAnchor;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyle;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyles;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;
import dev.solbevan.atlasvfx.trail.ArcSweep;
import dev.solbevan.atlasvfx.trail.SweepFrameSource;
import dev.solbevan.atlasvfx.trail.Trail;
import dev.solbevan.atlasvfx.trail.TrailAnchors;
import dev.solbevan.atlasvfx.trail.TrailStyle;
import dev.solbevan.atlasvfx.trail.TrailStyles;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The {@code /atlasvfx} debug command: one subcommand per effect kind plus
 * the parity harness. Each effect hangs off the player — telegraph at the
 * feet, slash and thrust out at eye height, an aura around yourself — and
 * {@code #RRGGBB} picks the colour where it makes sense.
 */
final class AtlasVfxCommands {

    /**
     * Static holder only; no instances are made.
     */
    private AtlasVfxCommands() {}

    /** Pale blue-white default for the blade effects. */
    private static final int DEFAULT_COLOUR = 0xB8C4D0;

    /** Slash reach in blocks. */
    private static final float REACH = 3.0F;

    /**
     * Default half-angle of the slash arc; the `wide` word replaces it with 180 for a full sweep.
     */
    private static final float HALF_ANGLE = 70.0F;

    /**
     * Swing length in ticks, shared by slash and the blade trail; it also times the slash flash at
     * SWING_TICKS - 1, which is 5.
     */
    private static final int SWING_TICKS = 6;

    /**
     * Fade ticks after the motion ends, shared by slash and thrust.
     */
    private static final int FADE_TICKS = 4;

    /** Just under the eyes — close enough to sell "from the character". */
    private static final float EYE_DROP = 0.15F;

    /**
     * One shared generator supplies a fresh seed to each effect, so repeating a command does not
     * replay an identical pattern.
     */
    private static final Random RANDOM = new Random();

    /**
     * Static and flipped on every slash, so the value persists across command runs; it starts
     * false, so the first slash passes true.
     */
    private static boolean backhand;

    /** One live aura per entity, keyed by entity id, for {@code off}. */
    private static final Map<Integer, FxAttachment> AURAS = new HashMap<>();

    /** Registers the client-side command tree. */
    static void register() {
        // The tree is the literal `atlasvfx` with nine verbs, each built by `withOptions`;
        // `parity` hands its raw options and the source straight to `ParityCommand.run` and
        // returns whatever it returns.
        ClientCommandRegistrationEvent.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandRegistrationEvent.literal("atlasvfx")
                        .then(withOptions("slash", AtlasVfxCommands::slash))
                        .then(withOptions("telegraph", AtlasVfxCommands::telegraph))
                        .then(withOptions("cone", AtlasVfxCommands::cone))
                        .then(withOptions("trail", AtlasVfxCommands::trail))
                        .then(withOptions("thrust", AtlasVfxCommands::thrust))
                        .then(withOptions("aura", AtlasVfxCommands::aura))
                        .then(withOptions("overlay", AtlasVfxCommands::overlay))
                        .then(withOptions("look", AtlasVfxCommands::look))
                        .then(withOptions("parity",
                                (context, options) -> ParityCommand.run(context.getSource(), options)))));
    }

    /**
     * Lets each verb be written as a plain method reference; the int is the Brigadier result,
     * which every verb here sets to 1 on success and 0 on failure.
     */
    @FunctionalInterface
    private interface Subcommand {

        /** The parsed options ride through raw; an empty string is bare use. */
        int run(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options);
    }

    /**
     * A verb with a greedy raw-options tail, so adding a flag never touches
     * the tree itself — each verb parses the words it understands.
     */
    private static LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> withOptions(
            String name, Subcommand run) {
        // Two executes paths share one handler: the bare literal passes "", and the greedy
        // argument passes everything after the verb, spaces included, so it has to be the last
        // node under the verb.
        return ClientCommandRegistrationEvent
                .literal(name)
                .executes(context -> run.run(context, ""))
                .then(ClientCommandRegistrationEvent
                        .argument("options", StringArgumentType.greedyString())
                        .executes(context -> run.run(context, StringArgumentType.getString(context, "options"))));
    }

    /**
     * Shows a ground warning shape around the player's feet that fills over a windup, optionally
     * anchored to the player.
     */
    private static int telegraph(
            CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        LocalPlayer player = source.arch$getPlayer();
        ClientLevel world = source.arch$getLevel();
        // Without a player or level the command returns 0 and sends no message.
        if (player == null || world == null) {
            return 0;
        }

        // Shape word, windup ticks, fill word, `follow`, hex colour — any
        // order, each defaulting sensibly, so a bare `/atlasvfx telegraph` is
        // still the plain dangerous circle.
        String shape = "circle";
        // Windup in ticks when no number word is given.
        int windup = 40;
        TelegraphStyle.FillMode mode = TelegraphStyle.FillMode.GROW;
        boolean follow = false;
        // -1 means no colour word was seen; the check below falls back to the DANGER style for any
        // negative value.
        int colour = -1;
        // Trimming first avoids a leading empty token, and an empty tail splits into a single ""
        // that the first case ignores; later words overwrite earlier ones, so "ring cone" gives a
        // cone.
        for (String word : options.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "circle", "ring", "cone", "line" -> shape = word;
                case "grow" -> mode = TelegraphStyle.FillMode.GROW;
                case "sweep" -> mode = TelegraphStyle.FillMode.SWEEP;
                case "pulse" -> mode = TelegraphStyle.FillMode.PULSE;
                case "follow" -> follow = true;
                default -> {
                    // The colour test runs before the number test, so a six-digit word such as
                    // "123456" becomes a colour and never a windup.
                    Integer parsed = colour(word);
                    if (parsed != null) {
                        colour = parsed;
                    } else if (word.chars().allMatch(Character::isDigit) && word.length() <= 4) {
                        // The four-digit cap keeps parseInt far below int overflow, and Math.max
                        // turns "0" into a 1-tick windup.
                        windup = Math.max(1, Integer.parseInt(word));
                    } else {
                        // The first unrecognised word aborts the whole command with a hint listing
                        // the accepted words, so nothing is played.
                        source.arch$sendFailure(Component.literal("Unknown option: " + word
                                + " (circle, ring, cone, line, <ticks>, grow, sweep, pulse, follow, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }

        // The chosen shape is built around the player's feet at the moment of
        // the call; with `follow` it is anchored to the player's feet instead.
        Vec3 feet = player.position();
        // Yaw taken at call time sets the facing of the cone and line shapes; the circle and ring
        // ignore it.
        float yaw = player.getYRot();
        // Each shape uses fixed dimensions; the default branch catches "circle", which is also the
        // starting value.
        TelegraphArea area = switch (shape) {
            case "ring" -> new TelegraphArea.Ring(feet, 2.0F, 5.0F);
            case "cone" -> new TelegraphArea.Cone(feet, yaw, 7.0F, 40.0F);
            case "line" -> new TelegraphArea.Line(feet, yaw, 10.0F, 1.25F);
            default -> new TelegraphArea.Circle(feet, 3.5F);
        };

        // A chosen colour builds a style through TelegraphStyles.of, otherwise DANGER is used;
        // either way the fill mode is applied last.
        TelegraphStyle style = (colour >= 0 ? TelegraphStyles.of(colour) : TelegraphStyles.DANGER).withMode(mode);
        long now = world.getGameTime();
        // Timing starts at the current game time and runs for the windup.
        TelegraphTiming timing = TelegraphTiming.starting(now, windup, 6);
        // The last argument is the game time three-quarters through the windup: with windup 40 it
        // is now + 30; the 3L makes the product long, and integer division truncates, so windup 1
        // gives now itself.
        Telegraph telegraph = follow
                ? Telegraph.following(area, timing, style, TelegraphAnchor.feet(player), now + windup * 3L / 4L)
                : Telegraph.fixed(area, timing, style);
        // The telegraph's handle is not kept, since nothing is scheduled against it.
        FxWorld.get().play(telegraph, FxDensity.FULL);
        return 1;
    }

    /**
     * Plays a blade arc swung from just under the player's eyes, alternating direction on each
     * use.
     */
    private static int slash(
            CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        LocalPlayer player = source.arch$getPlayer();
        ClientLevel world = source.arch$getLevel();
        if (player == null || world == null) {
            return 0;
        }
        // flag-soup: `vertical` for the overhead cut, `glow` for an emissive
        // blend, `flash` when the swing lands, `wide` for a full sweep, then
        // any `#RRGGBB`.
        ArcSweep.Plane plane = ArcSweep.Plane.HORIZONTAL;
        boolean glow = false;
        boolean flash = false;
        // Starts at the class default and becomes 180 only with `wide`.
        float halfAngle = HALF_ANGLE;
        int colour = DEFAULT_COLOUR;
        for (String word : options.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "horizontal" -> plane = ArcSweep.Plane.HORIZONTAL;
                case "vertical" -> plane = ArcSweep.Plane.VERTICAL;
                case "glow" -> glow = true;
                case "flash" -> flash = true;
                case "wide" -> halfAngle = 180.0F;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed != null) {
                        colour = parsed;
                    } else {
                        source.arch$sendFailure(Component.literal("Unknown option: " + word
                                + " (vertical, horizontal, glow, flash, wide, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }
        // `glow` only swaps the blend of the slash style; the colour stays the one parsed.
        TrailStyle style = TrailStyles.slash(colour);
        if (glow) {
            style = style.withBlend(FxBlend.EMISSIVE);
        }
        // Flipping before building the trail means each call sees the opposite value of the
        // previous call.
        backhand = !backhand; // alternate forehand and backhand swings
        // The frame source follows the player's eyes lowered by EYE_DROP, so the arc tracks the
        // player as they move during the swing.
        Trail trail = Trail.slash(
                SweepFrameSource.eyes(player, EYE_DROP),
                REACH,
                halfAngle,
                backhand,
                plane,
                SWING_TICKS,
                FADE_TICKS,
                style,
                RANDOM.nextLong());
        // The handle is kept so the flash can be fired on this same trail later.
        FxHandle handle = FxWorld.get().play(trail, FxDensity.FULL);
        if (flash) {
            // An At with tick 5 calls handle.flash when its own life age reaches 5, which is the
            // final tick of the 6-tick swing, counted from 0.
            FxWorld.get().add(new At(SWING_TICKS - 1, handle::flash), FxDensity.FULL);
        }
        return 1;
    }

    /**
     * Fires a burst cone from the player's mouth along the view direction; unlike the other verbs
     * it checks only the player, not the level.
     */
    private static int cone(
            CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        LocalPlayer player = source.arch$getPlayer();
        if (player == null) {
            return 0;
        }
        // flag-soup: `narrow`/`wide` set the half-angle, `far`/`heavy` the
        // reach and tier, plus an optional `#RRGGBB`.
        float halfAngle = 35.0F;
        // Defaults of half-angle 35 and reach 6, which `narrow`, `wide` and `far` override;
        // `heavy` raises the tier from 1 to 2.
        float reach = 6.0F;
        int tier = 1;
        int colour = DEFAULT_COLOUR;
        for (String word : options.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "narrow" -> halfAngle = 15.0F;
                case "wide" -> halfAngle = 60.0F;
                case "far" -> reach = 12.0F;
                case "heavy" -> tier = 2;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed != null) {
                        colour = parsed;
                    } else {
                        source.arch$sendFailure(
                                Component.literal("Unknown option: " + word + " (narrow, wide, far, heavy, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }

        // From the mouth along the look ray.
        Vec3 look = player.getViewVector(1.0F);
        // The eye position is lowered by body height times EYE_DROP and pushed 0.6 along the look
        // vector; for a body 1.8 tall that is 0.27 below the eyes.
        Vec3 mouth =
                player.getEyePosition().subtract(0.0, player.getBbHeight() * EYE_DROP, 0.0).add(look.scale(0.6));
        // The cone style is rebuilt on every call from the chosen colour and handed to
        // FxShapes.cone with a fresh seed.
        FxWorld.get().play(FxShapes.cone(coneStyle(colour), mouth, look, halfAngle, reach, tier, RANDOM.nextLong()), FxDensity.FULL);
        return 1;
    }

    /** A debug-grade burst style: tint {@code colour}, flare to near-white. */
    private static FxStyle coneStyle(int colour) {
        // The hot colour is the chosen colour mixed with white at 0.7, used for the bright part of
        // the burst.
        int hot = FxColor.mix(colour, 0xFFFFFF, 0.7F);
        // One spark recipe drawn from the eight-frame generic particle run with emissive blend and
        // burst motion; it fills three slots of the style below.
        MoteRecipe spark = new MoteRecipe(
                FxSprite.particleRun("generic", 8),
                FxBlend.EMISSIVE,
                Motion.BURST,
                colour,
                0.14F,
                14,
                0.0F,
                0.05F,
                0.0F,
                0.0F,
                0.1F,
                true,
                false);
        // The same spark fills two recipe slots, with a copy tinted to the hot colour between
        // them, and two slots are left null.
        return new FxStyle(colour, hot, spark, spark.tinted(hot), spark, null, null, colour, false);
    }

    /** Accepts {@code #RRGGBB} or bare hex; {@code null} if not a colour. */
    @Nullable
    private static Integer colour(String word) {
        // Only a leading # is stripped, and the rest must be exactly six characters: "#ff8800"
        // gives 0xFF8800, "ff88" gives null, and "zzzzzz" fails parseInt and also gives null.
        String hex = word.startsWith("#") ? word.substring(1) : word;
        if (hex.length() != 6) {
            return null;
        }
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException nope) {
            return null;
        }
    }

    /**
     * Attaches a looping aura to the player or the crosshair target, keeping at most one aura per
     * entity in AURAS.
     */
    private static int aura(
            CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        LocalPlayer player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) {
            return 0;
        }
        // flag-soup: a kind word, then `target` (the entity under the
        // crosshair) and `scaled` (sized to the body) flags, then a colour.
        // Each run first removes the entity's current aura, so `off` just
        // stops there.
        String kind = "ward";
        boolean target = false;
        boolean scaled = false;
        // Light blue used when no colour word is given.
        int colour = 0x7FD4FF;
        for (String word : options.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                // `off` is stored like any other kind, so a later kind word in the same command
                // overrides it.
                case "off", "ward", "embers", "orbit", "helix", "sigil", "sphere" -> kind = word;
                case "target" -> target = true;
                case "scaled" -> scaled = true;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed != null) {
                        colour = parsed;
                    } else {
                        source.arch$sendFailure(Component.literal("Unknown option: " + word
                                + " (ward, embers, orbit, helix, sigil, sphere, off, target, scaled, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }
        // With `target`, the entity comes from the client's crosshair pick, which is null when
        // nothing is aimed at.
        Entity entity = target ? Minecraft.getInstance().crosshairPickEntity : player;
        if (entity == null) {
            source.arch$sendFailure(Component.literal("Nothing under the crosshair"));
            return 0;
        }
        // Removing before detaching means AURAS never keeps an aura that has already been
        // detached, and any new aura first replaces the old one.
        FxAttachment previous = AURAS.remove(entity.getId());
        if (previous != null) {
            previous.detach();
        }
        // `off` reports success even when the entity had no aura.
        if (kind.equals("off")) {
            return 1;
        }
        // The aura style comes from the shared cue styles rather than the blade defaults.
        FxStyle style = FxCueStyles.style(colour);
        Aura base =
                switch (kind) {
                    case "embers" -> Auras.embers(style);
                    case "orbit" -> Auras.orbit(style);
                    case "helix" -> Auras.helix(style);
                    case "sigil" -> Auras.sigil(style);
                    case "sphere" -> Auras.sphere(style);
                    default -> Auras.ward(style);
                };
        // `scaled` wraps the base aura with scaledToBody; without it the aura keeps the base's
        // sizing.
        Aura aura = scaled ? base.scaledToBody() : base;
        // stays attached to the entity until the next run detaches it
        long seed = RANDOM.nextLong();
        // The returned attachment is stored under the entity id, which is what the next run or
        // `off` uses to find and detach it.
        AURAS.put(
                entity.getId(),
                FxAttachments.get().attach(entity, on -> aura.on(on, seed), FxDensity.FULL));
        return 1;
    }

    /**
     * Plays a straight stab from the player's eyes, with reach 4, or 8 with `far`.
     */
    private static int thrust(
            CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        LocalPlayer player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) {
            return 0;
        }
        boolean glow = false;
        float reach = 4.0F;
        int colour = DEFAULT_COLOUR;
        for (String word : options.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "glow" -> glow = true;
                case "far" -> reach = 8.0F;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed != null) {
                        colour = parsed;
                    } else {
                        source.arch$sendFailure(Component.literal("Unknown option: " + word + " (glow, far, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }
        // The thrust style takes the chosen colour; `glow` only swaps its blend to emissive.
        TrailStyle style = TrailStyles.thrust(colour);
        if (glow) {
            style = style.withBlend(FxBlend.EMISSIVE);
        }
        // eyes-anchored like the slash
        FxWorld.get().play(
                Trail.thrust(
                        SweepFrameSource.eyes(player, EYE_DROP), reach, 0.75F, 0.0F, 5, FADE_TICKS, style, RANDOM.nextLong()),
                FxDensity.FULL);
        return 1;
    }

    /**
     * Sets or clears a whole-body material substitution on the player or the crosshair target,
     * keeping the rest of its character effect.
     */
    private static int look(
            CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        LocalPlayer player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) {
            return 0;
        }
        String kind = "endsky";
        boolean target = false;
        boolean held = false;
        boolean skinOnly = false;
        boolean overdraw = false;
        // The colour is read only by the `glow` look; the other looks ignore it.
        int colour = 0x7FD4FF;
        for (String word : options.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "off", "endsky", "ghost", "glow", "skin" -> kind = word;
                case "target" -> target = true;
                case "held" -> held = true;
                case "skinonly" -> skinOnly = true;
                case "overdraw" -> overdraw = true;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed != null) {
                        colour = parsed;
                    } else {
                        source.arch$sendFailure(Component.literal("Unknown option: " + word
                                + " (endsky, ghost, glow, skin, off, target, held, skinonly, overdraw, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }
        Entity entity = target ? Minecraft.getInstance().crosshairPickEntity : player;
        if (entity == null) {
            source.arch$sendFailure(Component.literal("Nothing under the crosshair"));
            return 0;
        }
        // copyOf makes a fresh mutable set, so adding HELD below never changes the shared BodyPart
        // constant.
        Set<BodyPart> parts = EnumSet.copyOf(skinOnly ? BodyPart.SKIN_ONLY : BodyPart.WORN);
        if (held) {
            parts.add(BodyPart.HELD); // the held item is its own layer
        }
        // `off` maps to a null substitution, which is still written back through withSubstitution
        // so the current look is replaced.
        Substitution look = switch (kind) {
            case "ghost" -> Substitutions.ghost(0.4F, parts);
            case "glow" -> Substitutions.glow(colour, parts);
            // the zombie texture over the skin and arms
            case "skin" -> Substitutions.retexture(
                    ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png"),
                    EnumSet.of(BodyPart.SKIN, BodyPart.ARM));
            // `endsky` is both the kind and the default: an unknown word
            // already failed above, so every non-off value here is it
            case "off" -> null;
            // `retexture` above always targets skin and arm, so `held` and `skinonly` change only
            // the ghost, glow and end-sky looks.
            default -> Substitutions.endSky(parts);
        };
        // replaces the character's look and keeps its other settings
        CharacterEffect effect = CharacterEffects.get(entity.getId())
                .withSubstitution(look)
                .withMode(overdraw ? CharacterEffect.Mode.OVERDRAW : CharacterEffect.Mode.SUBSTITUTE);
        // The mode is written on every run, including `off`, so `overdraw` is dropped unless it is
        // repeated.
        CharacterEffects.set(entity.getId(), effect);
        return 1;
    }

    /**
     * Sets the stack of overlay passes drawn over the player or the crosshair target.
     */
    private static int overlay(
            CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        LocalPlayer player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) {
            return 0;
        }
        // flag-soup: kind words STACK (one command, several passes) — `off`
        // clears the passes chosen before it; a colour word tints every
        // coloured pass
        List<String> kinds = new ArrayList<>();
        boolean target = false;
        int colour = -1; // -1 = no colour word: each pass defaults to its own
        for (String word : options.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "target" -> target = true;
                // Kind words are kept in order and duplicates are allowed, so "glow glow" adds two
                // glow passes.
                case "off", "glint", "glow", "pulse", "energy", "wither", "end" -> kinds.add(word);
                default -> {
                    Integer parsed = colour(word);
                    if (parsed != null) {
                        colour = parsed;
                    } else {
                        source.arch$sendFailure(Component.literal("Unknown option: " + word
                                + " (glint, glow, pulse, energy, wither, end, off, target, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }
        Entity entity = target ? Minecraft.getInstance().crosshairPickEntity : player;
        if (entity == null) {
            source.arch$sendFailure(Component.literal("Nothing under the crosshair"));
            return 0;
        }
        // With no kind word the command acts as `glow`; an explicit `off` alone reaches the loop
        // and leaves an empty pass list.
        if (kinds.isEmpty()) {
            kinds.add("glow");
        }
        List<OverlayPass> passes = new ArrayList<>();
        // Replaying the words in order lets `off` drop only earlier passes: "glint off pulse" ends
        // with just the pulse pass.
        for (String kind : kinds) {
            switch (kind) {
                case "off" -> passes.clear();
                case "glint" -> passes.add(new OverlayPass.Glint());
                // Each pass has its own fallback colour; a single colour word replaces all of them
                // at once.
                case "glow" -> passes.add(new OverlayPass.Glow(colour >= 0 ? colour : 0x7FD4FF, 0.6F, 0.0F));
                case "pulse" -> passes.add(new OverlayPass.Glow(colour >= 0 ? colour : 0xFF5040, 0.8F, 1.0F));
                case "energy" -> passes.add(new OverlayPass.Energy(OverlayPass.Energy.CREEPER, colour >= 0 ? colour : 0x808080, 1.0F));
                case "wither" -> passes.add(new OverlayPass.Energy(OverlayPass.Energy.WITHER, colour >= 0 ? colour : 0x808080, 1.0F));
                case "end" -> passes.add(new OverlayPass.EndSky());
                default -> passes.clear();
            }
        }
        // replaces the pass selection and keeps whatever look is running —
        // stacking overlays never clobbers a substitution
        CharacterEffects.set(entity.getId(), CharacterEffects.get(entity.getId()).withOverlays(passes));
        // Returns success even when the resulting pass list is empty.
        return 1;
    }

    /** Flag-soup: `blade` for ribbon vs streak, `glow` for an emissive blade, a number for life-in-ticks, then any `#RRGGBB`. */
    private static int trail(
            CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        // Follows the player with a streak, or a ribbon with `blade`, for a given number of ticks
        // and then releases it.
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        LocalPlayer player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) {
            return 0;
        }
        boolean blade = false;
        boolean glow = false;
        // Lifetime before release, 100 ticks unless a number word of up to four digits is given; 0
        // becomes 1.
        int ticks = 100;
        int colour = -1;
        for (String word : options.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "blade" -> blade = true;
                case "glow" -> glow = true;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed != null) {
                        colour = parsed;
                    } else if (word.chars().allMatch(Character::isDigit) && word.length() <= 4) {
                        ticks = Math.max(1, Integer.parseInt(word));
                    } else {
                        source.arch$sendFailure(
                                Component.literal("Unknown option: " + word + " (blade, glow, <ticks>, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }
        Trail trail;
        if (blade) {
            // The blade ribbon reuses the slash style and default colour, with the same `glow`
            // blend swap.
            TrailStyle style = TrailStyles.slash(colour >= 0 ? colour : DEFAULT_COLOUR);
            if (glow) {
                style = style.withBlend(FxBlend.EMISSIVE);
            }
            // The ribbon spans two look-relative anchors that differ only in their middle offset,
            // 0.5 and 2.2.
            trail = Trail.blade(
                    TrailAnchors.look(player, 0.35, 0.5, 0.35),
                    TrailAnchors.look(player, 0.35, 2.2, 0.35),
                    SWING_TICKS,
                    style,
                    RANDOM.nextLong());
        } else {
            // Without `blade`, a single look-relative point leaves a streak with its own
            // light-blue fallback; `glow` has no effect here.
            trail = Trail.point(
                    TrailAnchors.look(player, 0.45, 0.7, 0.45),
                    0.35F,
                    14,
                    TrailStyles.streak(colour >= 0 ? colour : 0x60C8FF),
                    RANDOM.nextLong());
        }
        // The handle is kept so an At can release this trail after `ticks`; until then the trail
        // keeps following.
        FxHandle handle = FxWorld.get().play(trail, FxDensity.FULL);
        // release the trail after the requested number of ticks
        FxWorld.get().add(new At(ticks, handle::release), FxDensity.FULL);
        return 1;
    }

    /**
     * A one-shot timed shape — runs its action on one tick, then lives out
     * the tick the action landed on. Draws nothing.
     */
    private record At(int tick, Runnable action) implements FxShape.Timed {

        /**
         * The life is one tick longer than the action tick, so At(5) lives 6 ticks and is still
         * alive on the tick its action runs.
         */
        @Override
        public int ticks() {
            return tick + 1;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            // The action runs only when the age equals tick exactly, so it fires once per At.
            if (life.age() == tick) {
                action.run();
            }
        }

        /**
         * Drawing is a no-op; the record exists only to time its action.
         */
        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel world, FxLife life, float tickDelta) {}
    }
}
