// Stand-in for the game's launch and main loop, with the mod loader's part (host, not rebuilt): starts the
// mods as NeoForge or Fabric would, runs an integrated server and a client joined to it, and fires the
// loader's and Architectury's events at the moments their names say. The example and the tests drive it.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.kosmx.playerAnim.PlayerAnimLibMod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.advancements.AdvancementHolder;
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;

public final class GameHost {
    /** The partial tick each frame is drawn at: right after the tick, as the game's first frame of a tick. */
    public static final float PARTIAL_TICK = 0.0F;
    public final Minecraft minecraft;
    public final MinecraftServer server;
    private final boolean fabric;
    private final IEventBus modBus = BusBuilder.builder().build();

    /**
     * Starts the game in {@code gameDir} and joins its world as {@code Dev} at 0.5 64 0.5 facing south, in first
     * person. In Fabric mode the mods start through the entrypoints of every fabric.mod.json; otherwise each of
     * {@code neoForgeMods} is constructed with the mod bus, as FML constructs a {@code @Mod} class.
     */
    public GameHost(File gameDir, boolean fabric, List<Consumer<IEventBus>> neoForgeMods) {
        this.fabric = fabric;
        minecraft = new Minecraft(gameDir);
        PlayerAnimLibMod.init();
        if (fabric) {
            entrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            entrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        } else {
            neoForgeMods.forEach(mod -> mod.accept(modBus));
        }
        reloadClient();
        server = new MinecraftServer(gameDir.toPath());
        server.reloadResources();
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(server);
        join();
        settle();
    }

    /** The entrypoints of that kind named by every fabric.mod.json on the classpath. */
    private static <T> List<T> entrypoints(String kind, Class<T> type) {
        try {
            List<T> found = new ArrayList<>();
            for (URL url : Collections.list(GameHost.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream stream = url.openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(kind)) continue;
                    for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                        found.add(type.cast(Class.forName(name.getAsString(), true, GameHost.class.getClassLoader())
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
    public void reloadClient() {
        minecraft.reloadResourcePacks();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.getRenderers(), dispatcher.getSkinMap()));
    }

    private void join() {
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), "Dev");
        serverPlayer.moveTo(0.5, 64, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(minecraft, level, "Dev");
        player.setId(serverPlayer.getId());
        player.moveTo(0.5, 64, 0.5, 0, 0);
        player.input = new KeyboardInput(minecraft.options);
        minecraft.setLevel(level, player, server);
        PlayerEvent.PLAYER_JOIN.invoker().join(serverPlayer);
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(player);
    }

    /** The server side of a player on the server, by name. */
    public ServerPlayer serverPlayer(String name) {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.getName().getString().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player " + name));
    }

    /** Another player joins the server; this client sees them. */
    public ServerPlayer addPlayer(String name, double x, double y, double z) {
        ServerPlayer other = new ServerPlayer(server, server.overworld(), name);
        other.moveTo(x, y, z, 0, 0);
        server.getPlayerList().placeNewPlayer(other);
        PlayerEvent.PLAYER_JOIN.invoker().join(other);
        return other;
    }

    /** A new entity of {@code type} placed on the server at x y z; the client sees it after the next tick. */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(server.overworld());
        entity.moveTo(x, y, z, 0, 0);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    /** The joined player takes {@code stack} into that hand: the server's inventory and the client's copy of it. */
    public void hold(EquipmentSlot slot, ItemStack stack) {
        serverPlayer(minecraft.player.getName().getString()).setItemSlot(slot, stack);
        minecraft.player.setItemSlot(slot, stack.copy());
    }

    /** Completes an advancement for the player, telling the mods when it is new. */
    public void award(ServerPlayer player, AdvancementHolder advancement) {
        if (player.getAdvancements().award(advancement, "host")) PlayerEvent.PLAYER_ADVANCEMENT.invoker().award(player, advancement);
    }

    /** One game tick: the server's (its entities, then the tick events), then the client's. */
    public void tick() {
        server.tickServer();
        TickEvent.SERVER_POST.invoker().tick(server);
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) TickEvent.PLAYER_POST.invoker().tick(player);
        minecraft.tick();
        if (minecraft.player != null) TickEvent.PLAYER_POST.invoker().tick(minecraft.player);
        ClientTickEvent.CLIENT_POST.invoker().tick(minecraft);
    }

    /**
     * What the game does in the frames between two ticks: the client hears of the server's entities, the
     * camera follows the player and the crosshair is picked again.
     */
    public void settle() {
        if (minecraft.player == null) return;
        minecraft.getConnection().handleEntities();
        minecraft.gameRenderer.getMainCamera().setup(minecraft.player, !minecraft.options.getCameraType().isFirstPerson(), PARTIAL_TICK);
        minecraft.gameRenderer.pick(1.0F);
    }

    /**
     * Draws a frame: the entities in view, the level render stages, the first-person arm of an empty main
     * hand, then the open screen. Returns the draws it made.
     */
    public List<RenderSystem.Draw> frame() {
        minecraft.setPartialTick(PARTIAL_TICK);
        LocalPlayer player = minecraft.player;
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(player, !firstPerson, PARTIAL_TICK);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack view = new PoseStack();
        view.mulPose(new Quaternionf(camera.rotation()).conjugate());
        Vec3 cam = camera.getPosition();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == player && !camera.isDetached()) continue;
            Vec3 at = entity.getPosition(PARTIAL_TICK);
            dispatcher.render(entity, at.x - cam.x, at.y - cam.y, at.z - cam.z, entity.getViewYRot(PARTIAL_TICK), PARTIAL_TICK,
                    view, buffers, LevelRenderer.getLightColor(minecraft.level, BlockPos.containing(at)));
        }
        buffers.endBatch();
        DeltaTracker delta = minecraft.getTimer();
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
        if (firstPerson && player.getMainHandItem().isEmpty()) hand(player, (PlayerRenderer) dispatcher.getRenderer(player), buffers);
        if (minecraft.screen != null) drawScreen();
        buffers.endBatch();
        return RenderSystem.drainDraws();
    }

    /** The vertices each render type received in {@code draws}, by the type's name (and texture), in draw order. */
    public static Map<String, Integer> vertices(List<RenderSystem.Draw> draws) {
        Map<String, Integer> vertices = new LinkedHashMap<>();
        for (RenderSystem.Draw draw : draws) vertices.merge(draw.type().toString(), draw.vertices().size(), Integer::sum);
        return vertices;
    }

    /** The first-person arm of the empty main hand, placed as the game places it. */
    private void hand(LocalPlayer player, PlayerRenderer renderer, MultiBufferSource.BufferSource buffers) {
        boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        float side = right ? 1.0F : -1.0F;
        float degrees = (float) Math.PI / 180;
        PoseStack pose = new PoseStack();
        pose.translate(side * 0.64F, -0.6F, -0.72F);
        pose.mulPose(new Quaternionf().rotationY(side * 45.0F * degrees));
        pose.translate(side * -1.0F, 3.6F, 3.5F);
        pose.mulPose(new Quaternionf().rotationZ(side * 120.0F * degrees).rotateX(200.0F * degrees).rotateY(side * -135.0F * degrees));
        pose.translate(side * 5.6F, 0.0F, 0.0F);
        int light = LevelRenderer.getLightColor(minecraft.level, BlockPos.containing(player.getEyePosition()));
        if (right) {
            renderer.renderRightHand(pose, buffers, light, player);
        } else {
            renderer.renderLeftHand(pose, buffers, light, player);
        }
    }

    /** Renders the open screen with the mouse at the window's centre, as a frame would; returns the texts it drew. */
    public List<GuiGraphics.DrawnText> renderScreen() {
        List<GuiGraphics.DrawnText> texts = drawScreen();
        minecraft.renderBuffers().bufferSource().endBatch();
        RenderSystem.drainDraws();
        return texts;
    }

    private List<GuiGraphics.DrawnText> drawScreen() {
        GuiGraphics graphics = new GuiGraphics(minecraft.renderBuffers().bufferSource());
        minecraft.screen.render(graphics, minecraft.screen.width / 2, minecraft.screen.height / 2, PARTIAL_TICK);
        return List.copyOf(graphics.drawn());
    }

    /** Leaves the world and stops the server. */
    public void quit() {
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(minecraft.player);
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            PlayerEvent.PLAYER_QUIT.invoker().quit(player);
            server.getPlayerList().remove(player);
        }
        server.stopServer();
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(server);
        minecraft.clearClientLevel();
    }
}
