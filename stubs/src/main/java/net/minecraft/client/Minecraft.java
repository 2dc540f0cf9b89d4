// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the client: options, screens, the level and player it shows, resources, the tick's
// key handling, picking and entity ticks. The host drives it; nothing here opens a window.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class Minecraft implements Executor {
    /** The GUI-scaled size of the window the screens are laid out in. */
    public static final int SCREEN_WIDTH = 427;
    public static final int SCREEN_HEIGHT = 240;
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final Window window = new Window();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    public HitResult hitResult;
    @Nullable
    public Entity crosshairPickEntity;
    private final TextureManager textureManager = new TextureManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ResourceManager resourceManager;
    @Nullable
    private MinecraftServer singleplayerServer;
    @Nullable
    private ClientPacketListener connection;
    private float partialTick = 1.0F;

    public Minecraft(File gameDirectory) {
        Bootstrap.bootStrap();
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Reloads the client resources: the language, the sounds, then every client reload listener. */
    public void reloadResourcePacks() {
        ReloadableResourceManager manager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES, gameDirectory.toPath());
        resourceManager = manager;
        Language.getInstance().reload(manager);
        soundManager.reload(manager);
        entityRenderDispatcher.onResourceManagerReload(manager);
        manager.reload();
    }

    /** Joins {@code server}'s world with {@code player} in the new client {@code level}. */
    public void setLevel(ClientLevel level, LocalPlayer player, MinecraftServer server) {
        this.level = level;
        this.player = player;
        this.singleplayerServer = server;
        this.connection = new ClientPacketListener(this, server);
        level.addFreshEntity(player);
    }

    /** Leaves the world. */
    public void clearClientLevel() {
        level = null;
        player = null;
        connection = null;
        singleplayerServer = null;
        screen = null;
        hitResult = null;
        crosshairPickEntity = null;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** No loading overlay is ever shown. */
    @Nullable
    public Object getOverlay() {
        return null;
    }

    @Nullable
    public Entity getCameraEntity() {
        return player;
    }

    public DeltaTracker getTimer() {
        return runsNormally -> partialTick;
    }

    /** Host side: the partial tick of the frame being drawn. */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /** Runs on the client thread at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: queued work, the crosshair, the keys, the entities, then the server's state. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (level == null || player == null) return;
        level.setGameTime(level.getGameTime() + 1);
        gameRenderer.pick(1.0F);
        if (screen == null) handleKeybinds();
        level.tickEntities();
        connection.handleEntities();
    }

    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) startAttack();
        continueAttack(screen == null && options.keyAttack.isDown());
    }

    /** A left click: attacks the entity under the crosshair; the arm swings either way. */
    private boolean startAttack() {
        if (hitResult == null) return false;
        if (hitResult instanceof EntityHitResult hit) {
            connection.sendAttack(hit.getEntity());
            player.attack(hit.getEntity());
        } else if (hitResult.getType() == HitResult.Type.MISS) {
            player.resetAttackStrengthTicker();
        }
        player.swing(InteractionHand.MAIN_HAND);
        return false;
    }

    /** A held left click on a block keeps breaking it: the arm keeps swinging (nothing breaks in this world). */
    private void continueAttack(boolean leftClick) {
        if (leftClick && hitResult != null && hitResult.getType() == HitResult.Type.BLOCK) {
            player.swing(InteractionHand.MAIN_HAND);
        }
    }
}
