package example;

import com.midadex.clean_combos.api.AttackInfo;
import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.neoforge.CleanCombosNeoForge;

import dev.solbevan.atlasvfx.neoforge.AtlasVfxNeoForge;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.GameHost;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/**
 * The host's part of the game: it starts the game with both mods, joins a flat world as {@code Dev},
 * then turns each line of standard input into one player action and prints what the game would show.
 * It also listens on Clean Combos' public API, as another mod would. See the README for the lines.
 */
public final class Host {
    final GameHost game;

    private Host(File gameDir, boolean fabric) {
        game = new GameHost(gameDir, fabric, List.of(AtlasVfxNeoForge::new, CleanCombosNeoForge::new));
        CleanCombosApi.onAttackStart(attack -> {
            System.out.println("[api] start " + describe(attack));
            return true;
        });
        CleanCombosApi.onStrike((strike, modifier) -> System.out.println("[api] strike " + describe(strike.attack())
                + " hits " + strike.target().getName().getString() + " (health " + strike.target().getHealth() + ")"
                + (strike.critical() ? ", critical" : "")));
        CleanCombosApi.onMiss(attack -> System.out.println("[api] miss " + describe(attack)));
        printMessages();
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

    /** One game tick, then its frame: prints what the tick showed and the vertices each render type got. */
    void tick() {
        game.tick();
        printMessages();
        GameHost.vertices(game.frame()).forEach((type, count) -> System.out.println("[frame] " + type + ": " + count + " vertices"));
    }

    void quit() {
        game.quit();
        printMessages();
        System.out.println("[host] server stopped");
    }

    /** Prints the chat, the action bar and the sounds heard since the last call. */
    void printMessages() {
        Minecraft mc = game.minecraft;
        mc.gui.getChat().drainMessages().forEach(message -> print("[chat]", message));
        mc.gui.drainOverlayMessages().forEach(message -> print("[actionbar]", message));
        for (SoundEvent sound : mc.getSoundManager().drainPlayed()) System.out.println("[sound] " + sound.getLocation());
    }

    /** A component's text, with its colour in front when it has one. */
    static void print(String tag, Component message) {
        var color = message.getStyle().color();
        System.out.println(tag + " " + (color != null ? "(" + color.name().toLowerCase(Locale.ROOT) + ") " : "") + message.getString());
    }

    private static String describe(AttackInfo attack) {
        return (attack.attacker().level().isClientSide() ? "(client) " : "(server) ") + attack.attacker().getName().getString()
                + " " + attack.moveset().name().toLowerCase(Locale.ROOT) + " " + attack.slot().name().toLowerCase(Locale.ROOT)
                + " with " + attack.weapon() + " (" + attack.weaponType().id() + ", " + attack.kind().id() + ", "
                + attack.grip().name().toLowerCase(Locale.ROOT) + ")";
    }
}
