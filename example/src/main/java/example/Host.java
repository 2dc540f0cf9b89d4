package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midadex.clean_combos.api.AttackInfo;
import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.neoforge.CleanCombosNeoForge;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.kosmx.playerAnim.PlayerAnimLibMod;
import dev.solbevan.atlasvfx.neoforge.AtlasVfxNeoForge;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;

/**
 * The host's part of the game: it starts the mods as the loader would, joins a flat world as
 * {@code Dev}, then turns each line of standard input into one player action and prints what
 * the game would show. See the README for the lines.
 */
public final class Host {
    /** The partial tick each frame is drawn at: right after the tick, as the game's first frame of a tick. */
    private static final float PARTIAL_TICK = 0.0F;

    final Minecraft mc;
    final MinecraftServer server;
    private final boolean fabric;
    private final IEventBus modBus = BusBuilder.builder().build();
    /** The texts the open screen drew at its last render. */
    List<GuiGraphics.DrawnText> screenText = List.of();

    private Host(File gameDir, boolean fabric) {
        this.fabric = fabric;
        mc = new Minecraft(gameDir);
        PlayerAnimLibMod.init();
        if (fabric) {
            entrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            entrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        } else {
            new AtlasVfxNeoForge(modBus);
            new CleanCombosNeoForge(modBus);
        }
        CleanCombosApi.onAttackStart(attack -> {
            print("[api] start", side(attack) + describe(attack));
            return true;
        });
        CleanCombosApi.onStrike((strike, modifier) -> print("[api] strike", side(strike.attack()) + describe(strike.attack())
                + " hits " + strike.target().getName().getString() + " (health " + strike.target().getHealth() + ")"
                + (strike.critical() ? ", critical" : "")));
        CleanCombosApi.onMiss(attack -> print("[api] miss", side(attack) + describe(attack)));
        reloadClient();
        server = new MinecraftServer(gameDir.toPath());
        server.reloadResources();
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(server);
        join();
        settle();
    }

    public static void run(String[] args) throws IOException {
        File gameDir = new File("run");
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);
        }
        Host host = new Host(gameDir, List.of(args).contains("fabric"));
        Lines lines = new Lines(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!lines.run(line.strip())) return;
        }
        host.quit();
    }

    /** The entrypoints of that kind named by every fabric.mod.json on the classpath. */
    private static <T> List<T> entrypoints(String kind, Class<T> type) {
        try {
            List<T> found = new java.util.ArrayList<>();
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream stream = url.openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(kind)) continue;
                    for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                        found.add(type.cast(Class.forName(name.getAsString(), true, Host.class.getClassLoader())
                                .getDeclaredConstructor().newInstance()));
                    }
                }
            }
            return found;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not start the Fabric entrypoints", e);
        }
    }

    /** Reloads the client resources, then lets the mods add their layers to the new renderers. */
    void reloadClient() {
        mc.reloadResourcePacks();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.getRenderers(), dispatcher.getSkinMap()));
    }

    /** Joins as Dev at 0.5 64 0.5 facing south, in first person. */
    private void join() {
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), "Dev");
        serverPlayer.moveTo(0.5, 64, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(mc, level, "Dev");
        player.setId(serverPlayer.getId());
        player.setUUID(serverPlayer.getUUID());
        player.moveTo(0.5, 64, 0.5, 0, 0);
        player.input = new KeyboardInput(mc.options);
        mc.setLevel(level, player, server);
        PlayerEvent.PLAYER_JOIN.invoker().join(serverPlayer);
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(player);
    }

    /** Another player on the server, seen by this client. */
    void addPlayer(String name, double x, double y, double z) {
        ServerPlayer other = new ServerPlayer(server, server.overworld(), name);
        other.moveTo(x, y, z, 0, 0);
        server.getPlayerList().placeNewPlayer(other);
        PlayerEvent.PLAYER_JOIN.invoker().join(other);
    }

    /** One game tick: the server's, the client's, then a frame. */
    void tick() {
        server.tickServer();
        TickEvent.SERVER_POST.invoker().tick(server);
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) TickEvent.PLAYER_POST.invoker().tick(player);
        mc.tick();
        if (mc.player != null) TickEvent.PLAYER_POST.invoker().tick(mc.player);
        ClientTickEvent.CLIENT_POST.invoker().tick(mc);
        printMessages();
        if (mc.player != null) frame();
    }

    /** Draws a frame: the entities, the level render stages, the hand, the screen; prints the vertices drawn. */
    private void frame() {
        mc.setPartialTick(PARTIAL_TICK);
        LocalPlayer player = mc.player;
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setup(player, !firstPerson, PARTIAL_TICK);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack view = new PoseStack();
        view.mulPose(new Quaternionf(camera.rotation()).conjugate());
        Vec3 cam = camera.getPosition();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity == player && firstPerson) continue;
            Vec3 at = entity.getPosition(PARTIAL_TICK);
            dispatcher.render(entity, at.x - cam.x, at.y - cam.y, at.z - cam.z, entity.getViewYRot(PARTIAL_TICK), PARTIAL_TICK,
                    view, buffers, LevelRenderer.getLightColor(mc.level, BlockPos.containing(at)));
        }
        buffers.endBatch();
        DeltaTracker delta = mc.getTimer();
        if (fabric) {
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderEvents.WorldRenderContext() {
                @Override
                public PoseStack matrixStack() {
                    return view;
                }

                @Override
                public Camera camera() {
                    return camera;
                }

                @Override
                public DeltaTracker tickCounter() {
                    return delta;
                }
            });
        } else {
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, view, delta, camera));
            }
        }
        buffers.endBatch();
        if (firstPerson && player.getMainHandItem().isEmpty()) {
            hand(player, (PlayerRenderer) dispatcher.getRenderer(player), buffers);
        }
        if (mc.screen != null) renderScreen();
        buffers.endBatch();
        Map<String, Integer> vertices = new LinkedHashMap<>();
        for (RenderSystem.Draw draw : RenderSystem.drainDraws()) vertices.merge(draw.type().toString(), draw.vertices().size(), Integer::sum);
        vertices.forEach((type, count) -> System.out.println("[frame] " + type + ": " + count + " vertices"));
    }

    /** The first-person arm of the empty main hand, placed as the game places it. */
    private void hand(LocalPlayer player, PlayerRenderer renderer, MultiBufferSource.BufferSource buffers) {
        boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        float side = right ? 1.0F : -1.0F;
        PoseStack pose = new PoseStack();
        pose.translate(side * 0.64F, -0.6F, -0.72F);
        pose.mulPose(new Quaternionf().rotationY(side * 45.0F * (float) Math.PI / 180));
        pose.translate(side * -1.0F, 3.6F, 3.5F);
        pose.mulPose(new Quaternionf().rotationZ(side * 120.0F * (float) Math.PI / 180)
                .rotateX(200.0F * (float) Math.PI / 180).rotateY(side * -135.0F * (float) Math.PI / 180));
        pose.translate(side * 5.6F, 0.0F, 0.0F);
        int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(player.getEyePosition()));
        if (right) {
            renderer.renderRightHand(pose, buffers, light, player);
        } else {
            renderer.renderLeftHand(pose, buffers, light, player);
        }
    }

    /** Renders the open screen with the mouse at the window's centre, keeping what it wrote. */
    void renderScreen() {
        GuiGraphics graphics = new GuiGraphics(mc.renderBuffers().bufferSource());
        mc.screen.render(graphics, mc.screen.width / 2, mc.screen.height / 2, PARTIAL_TICK);
        screenText = List.copyOf(graphics.drawn());
    }

    /**
     * What the game does in the frames between two typed lines: the client hears of the server's
     * entities, the camera follows the player and the crosshair is picked again.
     */
    void settle() {
        if (mc.player == null) return;
        mc.getConnection().handleEntities();
        mc.gameRenderer.getMainCamera().setup(mc.player, !mc.options.getCameraType().isFirstPerson(), PARTIAL_TICK);
        mc.gameRenderer.pick(1.0F);
    }

    /** Prints the chat, the action bar and the sounds heard since the last call. */
    void printMessages() {
        mc.gui.getChat().drainMessages().forEach(message -> print("[chat]", message));
        mc.gui.drainOverlayMessages().forEach(message -> print("[actionbar]", message));
        for (SoundEvent sound : mc.getSoundManager().drainPlayed()) System.out.println("[sound] " + sound.getLocation());
    }

    /** Leaves the world and stops the server. */
    void quit() {
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(mc.player);
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            PlayerEvent.PLAYER_QUIT.invoker().quit(player);
            server.getPlayerList().remove(player);
        }
        server.stopServer();
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(server);
        mc.clearClientLevel();
        printMessages();
        System.out.println("[host] server stopped");
    }

    /** A component's text, with its colour in front when it has one. */
    static void print(String tag, Component message) {
        var color = message.getStyle().color();
        System.out.println(tag + " " + (color != null ? "(" + color.name().toLowerCase(java.util.Locale.ROOT) + ") " : "")
                + message.getString());
    }

    private static void print(String tag, String text) {
        System.out.println(tag + " " + text);
    }

    private static String side(AttackInfo attack) {
        return attack.attacker().level().isClientSide() ? "(client) " : "(server) ";
    }

    private static String describe(AttackInfo attack) {
        return attack.attacker().getName().getString() + " " + attack.moveset().name().toLowerCase(java.util.Locale.ROOT)
                + " " + attack.slot().name().toLowerCase(java.util.Locale.ROOT) + " with " + attack.weapon()
                + " (" + attack.weaponType().id() + ", " + attack.kind().id() + ", " + attack.grip().name().toLowerCase(java.util.Locale.ROOT) + ")";
    }
}
