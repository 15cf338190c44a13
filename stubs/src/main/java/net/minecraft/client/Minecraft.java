// Stand-in for the host game's class net.minecraft.client.Minecraft: only the members the mod calls, written from its callers.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.FramerateLimitTracker;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui;
    public final Font font;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final LevelExtractor levelExtractor = new LevelExtractor();
    public final DebugEntries debugEntries = new DebugEntries();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public int missTime;

    private final Window window = new Window(854, 480, 2);
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final FramerateLimitTracker framerateLimitTracker = new FramerateLimitTracker(this);
    private final TextureManager textureManager;
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final EntityModelSet entityModels;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ItemModelResolver itemModelResolver;
    private final ShaderManager shaderManager;
    private final Services services = new Services(new com.mojang.authlib.minecraft.MinecraftSessionService());
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private User user;
    private ClientPacketListener connection;
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;
    private boolean running = true;
    private boolean paused;
    private boolean windowActive = true;

    public Minecraft(Path gameDir) {
        instance = this;
        try {
            // the game folder and its log folder, which the game makes at its start
            Files.createDirectories(gameDir.resolve("logs"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        this.gameDirectory = gameDir.toFile();
        this.user = new User("Player");
        this.options = new Options(this, gameDirectory);
        this.font = new Font();
        this.textureManager = new TextureManager();
        this.entityModels = new EntityModelSet();
        this.entityRenderDispatcher = new EntityRenderDispatcher();
        this.itemModelResolver = new ItemModelResolver();
        this.shaderManager = new ShaderManager();
        this.gameRenderer = new GameRenderer();
        this.levelRenderer = new LevelRenderer();
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host side: joins a world on a server; a level and a player at 0, 64, 0 exist afterwards. */
    public void joinWorld(String address) {
        if (level != null) leaveWorld();
        currentServer = new ServerData(address, address, ServerData.Type.OTHER);
        level = new ClientLevel();
        GameProfile profile = getGameProfile();
        connection = new ClientPacketListener(this, profile);
        player = new LocalPlayer(this, level, profile);
        player.setPos(0, 64, 0);
        level.addEntity(player);
        gameRenderer.mainCamera().setup(player.getEyePosition(), player.getXRot(), player.getYRot(), options.fov().get());
        gameMode = new MultiPlayerGameMode(this);
    }

    /** Host side: opens the singleplayer world in saves/FOLDER on its own server, else as joinWorld does. */
    public void openWorld(String folder) {
        joinWorld("localhost");
        currentServer = null;
        singleplayerServer = new IntegratedServer(gameDirectory.toPath().resolve("saves").resolve(folder));
    }

    /** Host side: leaves the world; level, player and connection are gone afterwards. */
    public void leaveWorld() {
        player = null;
        level = null;
        connection = null;
        gameMode = null;
        hitResult = null;
        currentServer = null;
        singleplayerServer = null;
        gui.hud.getBossOverlay().reset();
    }

    /** Host side: the game's own part of a client tick (queued tasks, the GUI and open screen, the level, sounds). */
    public void tick() {
        runTasks();
        deltaTracker.advance();
        if (missTime > 0) missTime--;
        gui.tick();
        if (player != null) {
            if (gui.screen() == null) handleKeybinds();
            level.tickTime();
            // the crosshair no longer rests on a block that is gone
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    && level.getBlockState(hit.getBlockPos()).getBlock() == Blocks.AIR)
                hitResult = BlockHitResult.miss(hit.getLocation(), hit.getDirection(), hit.getBlockPos());
            setupCamera();
        }
        soundManager.tick();
    }

    /** The key handling in the world: each press of the inventory (in creative mode the creative one), swap with
     *  the off hand, drop (the whole stack with Ctrl held), attack, use and pick-block keys. */
    private void handleKeybinds() {
        while (options.keyInventory.consumeClick())
            gui.setScreen(player.isCreative() ? new CreativeModeInventoryScreen() : new InventoryScreen(player));
        while (options.keySwapOffhand.consumeClick()) {
            Inventory inv = player.getInventory();
            ItemStack off = inv.getItem(Inventory.SLOT_OFFHAND);
            inv.setItem(Inventory.SLOT_OFFHAND, inv.getSelectedItem());
            inv.setItem(inv.getSelectedSlot(), off);
        }
        while (options.keyDrop.consumeClick())
            gameMode.dropItem(player, (gui.modifiers() & InputWithModifiers.CONTROL) != 0);
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        while (options.keyPickItem.consumeClick()) pickBlock();
    }

    /**
     * An attack key press: with a piercing weapon in hand a piercing attack along its reach, otherwise
     * the entity aimed at is attacked or the block aimed at is hit.
     */
    private void startAttack() {
        if (gameMode == null) return;
        ItemStack held = player.getMainHandItem();
        PiercingWeapon piercing = held.get(DataComponents.PIERCING_WEAPON);
        if (piercing != null) gameMode.piercingAttack(held.get(DataComponents.SWING_ANIMATION), piercing);
        else if (hitResult instanceof EntityHitResult hit) gameMode.attack(player, hit.getEntity());
        else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK)
            gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
    }

    /** A use key press on a block fires the use-block event; items are not used here. */
    private void startUseItem() {
        if (hitResult instanceof net.minecraft.world.phys.BlockHitResult hit && player != null) {
            net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.invoker()
                    .interact(player, level, net.minecraft.world.InteractionHand.MAIN_HAND, hit);
        }
    }

    /** The pick-block key (middle click) in the world: the aimed block's item is selected in the hotbar, or
     *  swapped into the selected slot from the inventory. */
    private void pickBlock() {
        if (!(hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        Item item = level.getBlockState(hit.getBlockPos()).getBlock().asItem();
        Inventory inv = player.getInventory();
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            if (!inv.getItem(i).is(item)) continue;
            if (Inventory.isHotbarSlot(i)) {
                inv.setSelectedSlot(i);
            } else {
                ItemStack held = inv.getSelectedItem();
                inv.setItem(inv.getSelectedSlot(), inv.getItem(i));
                inv.setItem(i, held);
            }
            return;
        }
    }

    /** Host side: one frame of the game's loop: the frame limit is read (and given), the mouse turns the player and
     *  the camera follows it, the game renderer updates and draws. */
    public int renderFrame() {
        int limit = framerateLimitTracker.getFramerateLimit();
        if (player != null) {
            mouseHandler.turnPlayer();
            setupCamera();
        }
        gameRenderer.update(deltaTracker);
        gameRenderer.render(deltaTracker, true);
        return limit;
    }

    private void setupCamera() {
        gameRenderer.mainCamera().setup(player.getEyePosition(), player.getXRot(), player.getYRot(),
                gameRenderer.getFov(deltaTracker.getGameTimeDeltaPartialTick(false)));
    }

    /** Host side: the player looks at the entity, and the crosshair rests on it (the hit result). */
    public void aimAt(Entity target) {
        Vec3 center = target.getBoundingBox().getCenter();
        lookAt(center);
        hitResult = new EntityHitResult(target, center);
    }

    /** Host side: the player looks at the block, and the crosshair rests on its face toward the player. */
    public void aimAt(BlockPos pos) {
        Vec3 center = pos.getCenter();
        lookAt(center);
        hitResult = new BlockHitResult(center, Direction.getNearest(player.getEyePosition().subtract(center)), pos, false);
    }

    private void lookAt(Vec3 at) {
        Vec3 d = at.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** Host side: another player comes into view at the place, facing this player, and joins the tab list. */
    public RemotePlayer addRemotePlayer(String name, Vec3 at) {
        GameProfile profile = new GameProfile(new User(name).getProfileId(), name);
        connection.addPlayer(profile);
        RemotePlayer other = level.getPlayerByUUID(profile.id()) instanceof RemotePlayer p ? p : new RemotePlayer(level, profile);
        other.snapTo(at.x, at.y, at.z, player.getYRot() + 180.0F, 0.0F);
        level.addEntity(other);
        return other;
    }

    /** Host side: runs what {@link #execute} queued. */
    public void runTasks() {
        Runnable r;
        while (true) {
            synchronized (tasks) {
                r = tasks.poll();
            }
            if (r == null) return;
            r.run();
        }
    }

    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean allowsMultiplayer() {
        return true;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public GameProfile getGameProfile() {
        return new GameProfile(user.getProfileId(), user.getName());
    }

    public Services services() {
        return services;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public Entity getCameraEntity() {
        return player;
    }

    public int getFps() {
        return 60;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public void setWindowActive(boolean active) {
        this.windowActive = active;
        window.setFocused(active);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** The account services; only the session service is used. */
    public record Services(com.mojang.authlib.minecraft.MinecraftSessionService sessionService) {
    }
}
