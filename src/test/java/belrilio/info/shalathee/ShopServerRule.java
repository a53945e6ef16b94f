package belrilio.info.shalathee;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import belrilio.info.shalathee.Constants.Constant;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import shopserver.ShopServer;

/** Runs the shop server stand-in from stubs/ for one test, on a free port that Constant.ip points at. */
public class ShopServerRule extends ExternalResource {

    private Path folder;
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        Constant.website = "Shalathee";
        folder = Files.createTempDirectory("shops");
        Files.copy(Path.of("stubs/server/shops/Shalathee.json"), folder.resolve("Shalathee.json"));
        server = ShopServer.start(0, folder);
        Constant.ip = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Replaces a field's value in the shop's data file. */
    public void set(String field, String value) throws Exception {
        Path file = folder.resolve("Shalathee.json");
        String json = Files.readString(file).replaceAll("\"" + field + "\": \"[^\"]*\"",
                "\"" + field + "\": \"" + value + "\"");
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds: Volley answers on it from its own threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
