/*
 * Checks custom skins. prepare turns a legacy 64x32 sheet into 64x64, mirroring the right leg into
 * the left, and refuses other sizes and non-pictures. An upload answers the PNG's SHA-256, and
 * setting one's own skin writes the config file and the social extras. A skin uploaded straight to
 * the service is downloaded for a remote player and swapped into their PlayerSkin.
 */
package de.welrovel.client.cosmetic;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.social.Social;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.LocalServices;

public class CustomSkinsTest {
    /**
     * This one temporary directory is static, so all tests in the class share it.
     */
    @TempDir
    static Path tmp;

    /**
     * The services and the shared game are started once before any test in the class.
     */
    @BeforeAll
    static void start() throws IOException {
        LocalServices.startAll(Files.createTempDirectory("welrovel-services"));
        TestGame.get();
    }

    /** A skin sheet: grey base, a full opaque hat front, one jacket pixel and a red right-leg front pixel. */
    public static BufferedImage skin(int height, int mark) {
        // Only the top-left 32x32 block gets the grey base. Pixel 4,20 is the right leg's front
        // column 0.
        BufferedImage image = new BufferedImage(64, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) image.setRGB(x, y, 0xFF808080);
        }
        image.setRGB(4, 20, 0xFFFF0000);
        // The block at columns 40..47 and rows 8..15 is filled with mark, made opaque by ORing in
        // full alpha.
        for (int y = 8; y < 16; y++) {
            for (int x = 40; x < 48; x++) image.setRGB(x, y, 0xFF000000 | mark);
        }
        // The green pixel at 20,36 exists only on 64-tall sheets, because a 32-tall image has no
        // row 36.
        if (height == 64) image.setRGB(20, 36, 0xFF00FF00);
        return image;
    }

    public static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the client's queued tasks until the condition holds (downloads finish on their own threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Fixture.await polls the condition, and the message is shown if it never became true.
        assertTrue(standin.server.Fixture.await(done), "in time");
    }

    @Test
    void prepareExtendsALegacySkinAndRefusesOthers() throws IOException {
        Path legacy = tmp.resolve("legacy.png");
        Files.write(legacy, png(skin(32, 0x123456)));
        BufferedImage out = ImageIO.read(new ByteArrayInputStream(CustomSkins.prepare(legacy)));
        assertEquals(64, out.getWidth());
        assertEquals(64, out.getHeight());
        // right leg front (4,20) column 0 lands mirrored in the left leg front (20..23, 52)
        assertEquals(0xFFFF0000, out.getRGB(23, 52));
        assertEquals(0xFF808080, out.getRGB(20, 52));
        // The mark block survives the conversion, with its pixel 40,8 still holding the mark
        // colour.
        assertEquals(0xFF123456, out.getRGB(40, 8));

        Path square = tmp.resolve("square.png");
        Files.write(square, png(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB)));
        IOException e = assertThrows(IOException.class, () -> CustomSkins.prepare(square));
        assertEquals("Kein Skin (64x64 oder 64x32 PNG)", e.getMessage());
        Path text = tmp.resolve("text.png");
        Files.writeString(text, "no picture");
        assertThrows(IOException.class, () -> CustomSkins.prepare(text));
    }

    @Test
    void uploadGivesTheHashAndOwnIsKept() throws Exception {
        Path file = tmp.resolve("mine.png");
        Files.write(file, png(skin(64, 0x224466)));
        byte[] png = CustomSkins.prepare(file);
        // The upload completes asynchronously and must answer within 20 seconds.
        String hash = CustomSkins.upload(png).get(20, TimeUnit.SECONDS);
        assertEquals(CustomCapes.sha256(png), hash);

        CustomSkins.setOwn(new CustomSkins.Choice(hash, true));
        assertEquals(new CustomSkins.Choice(hash, true), CustomSkins.own());
        // The own choice is saved as the hash, a space and "slim" when the slim flag is set.
        assertEquals(hash + " slim",
                Files.readString(FabricLoader.getInstance().getConfigDir().resolve("crimeclient-skin.txt")));
        // The choice is also published in the social extras as the hash, with sm set to 1 for
        // slim.
        assertTrue(Social.extras().contains(";x.sk=" + hash + ";x.sm=1"), Social.extras());
        CustomSkins.setOwn(null);
        assertNull(CustomSkins.own());
    }

    @Test
    void applyGivesARemotePlayerTheirDownloadedSkin() throws Exception {
        // uploaded by someone else: straight to the service, so this client has no cached copy
        byte[] png = png(skin(64, 0x665544));
        // The POST goes directly to the service's skin endpoint, whose base URL comes from the
        // system property set when the services start.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(System.getProperty(LocalServices.COSMETICS) + "skin"))
                .POST(HttpRequest.BodyPublishers.ofByteArray(png)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        String hash = CustomCapes.sha256(png);

        UUID other = UUID.randomUUID();
        PlayerSkin base = new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/wide/default.png"),
                null, null, PlayerModelType.WIDE, false);
        // Without a remote choice, apply returns the very same base object.
        assertSame(base, CustomSkins.apply(other, base), "nothing worn");
        CustomSkins.setRemote(other, hash, true);
        // setRemote only starts the download, so apply keeps returning the base until the texture
        // is ready.
        await(() -> CustomSkins.apply(other, base) != base);
        PlayerSkin skin = CustomSkins.apply(other, base);
        // The downloaded texture is registered under welrovel:custom_skin/ followed by the hash,
        // and the slim flag selects the SLIM model.
        assertEquals(Identifier.fromNamespaceAndPath("welrovel", "custom_skin/" + hash), skin.body());
        assertEquals(PlayerModelType.SLIM, skin.model());
        DynamicTexture texture = (DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(skin.body());
        // The mark block at 40,8 shows the uploaded picture itself is in the texture.
        assertEquals(0xFF665544, texture.getPixels().getPixel(40, 8));

        // A value that is not a hash makes apply fall back to the base skin.
        CustomSkins.setRemote(other, "not a hash", false);
        assertSame(base, CustomSkins.apply(other, base));
    }
}
