// Stand-in for Minecraft's PostChain (the game is not available here): reads the chain's JSON for its passes; drawing is a no-op.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class PostChain {
    private final String name;
    private final List<PostPass> f_110009_ = new ArrayList<>();

    public PostChain(ResourceLocation location) throws IOException {
        this.name = location.toString();
        // The game reads it through the resource manager instead.
        String path = "/assets/" + location.m_135827_() + "/" + location.m_135815_();
        try (InputStream in = PostChain.class.getResourceAsStream(path)) {
            if (in == null) throw new IOException("Missing post chain " + location);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("passes")) {
                for (JsonElement pass : json.getAsJsonArray("passes")) {
                    // The game loads each pass's program and targets too; this reads only the
                    // name.
                    f_110009_.add(new PostPass(pass.getAsJsonObject().get("name").getAsString()));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad post chain " + location, e);
        }
    }

    public final String m_110022_() {
        return name;
    }
}
