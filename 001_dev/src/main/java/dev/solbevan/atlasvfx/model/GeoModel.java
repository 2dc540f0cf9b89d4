package dev.solbevan.atlasvfx.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** A Bedrock geometry file, held as plain data. */
public record GeoModel(String identifier, int textureWidth, int textureHeight, List<Bone> bones) {
    public GeoModel {
        bones = List.copyOf(bones);
    }

    /**
     * @param parent {@code null} when the bone sits at the model's root
     */
    public record Bone(String name, @Nullable String parent, float[] pivot, float[] rotation, List<Cube> cubes) {
        public Bone {
            cubes = List.copyOf(cubes);
        }

        @Nullable
        public String parent() {
            return parent;
        }
    }

    /** A box. {@code boxUv} is the {@code u, v} of its box mapping, or {@code null} when its faces are mapped one by one. */
    public record Cube(
            float[] origin,
            float[] size,
            float inflate,
            boolean mirror,
            float @Nullable [] boxUv,
            Map<Face, FaceUv> faces,
            float @Nullable [] pivot,
            float @Nullable [] rotation
    ) {
        public Cube {
            faces = Map.copyOf(faces);
        }
    }

    /** A face of a cube, as Bedrock names it. */
    public enum Face {
        NORTH, SOUTH, EAST, WEST, UP, DOWN
    }

    /** A region of the texture, in pixels. */
    public record FaceUv(float u, float v, float width, float height) {
    }

    /** Parses the first geometry inside a file. Throws {@link JsonParseException} if there is none. */
    public static GeoModel parse(JsonObject root) {
        JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
        if (geometries == null || geometries.isEmpty()) {
            throw new JsonParseException("no minecraft:geometry");
        }
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");

        String identifier = description != null && description.has("identifier")
                ? description.get("identifier").getAsString() : "geometry.unknown";
        int width = description != null && description.has("texture_width")
                ? description.get("texture_width").getAsInt() : 64;
        int height = description != null && description.has("texture_height")
                ? description.get("texture_height").getAsInt() : 64;

        List<Bone> bones = new ArrayList<>();
        JsonArray boneArray = geometry.getAsJsonArray("bones");
        if (boneArray != null) {
            for (JsonElement element : boneArray) {
                bones.add(bone(element.getAsJsonObject()));
            }
        }
        return new GeoModel(identifier, width, height, bones);
    }

    private static Bone bone(JsonObject json) {
        List<Cube> cubes = new ArrayList<>();
        // A mirror or an inflation on the bone applies to every cube in it that does not set its own.
        boolean boneMirror = json.has("mirror") && json.get("mirror").getAsBoolean();
        float boneInflate = json.has("inflate") ? json.get("inflate").getAsFloat() : 0.0F;
        JsonArray cubeArray = json.getAsJsonArray("cubes");
        if (cubeArray != null) {
            for (JsonElement element : cubeArray) {
                cubes.add(cube(element.getAsJsonObject(), boneMirror, boneInflate));
            }
        }
        return new Bone(
                json.get("name").getAsString(),
                json.has("parent") ? json.get("parent").getAsString() : null,
                vec(json, "pivot", 0.0F),
                vec(json, "rotation", 0.0F),
                cubes
        );
    }

    private static Cube cube(JsonObject json, boolean boneMirror, float boneInflate) {
        float[] boxUv = null;
        Map<Face, FaceUv> faces = new EnumMap<>(Face.class);

        // "uv" is an array for box mapping and an object per face otherwise; a missing one is box mapping at 0, 0.
        JsonElement uv = json.get("uv");
        if (uv == null) {
            boxUv = new float[] { 0.0F, 0.0F };
        } else if (uv.isJsonArray()) {
            boxUv = new float[] { uv.getAsJsonArray().get(0).getAsFloat(), uv.getAsJsonArray().get(1).getAsFloat() };
        } else {
            for (Map.Entry<String, JsonElement> entry : uv.getAsJsonObject().entrySet()) {
                Face face = Face.valueOf(entry.getKey().toUpperCase(Locale.ROOT));
                JsonObject area = entry.getValue().getAsJsonObject();
                float[] corner = floats(area.getAsJsonArray("uv"));
                float[] size = area.has("uv_size") ? floats(area.getAsJsonArray("uv_size")) : new float[] { 0.0F, 0.0F };
                faces.put(face, new FaceUv(corner[0], corner[1], size[0], size[1]));
            }
        }

        return new Cube(
                vec(json, "origin", 0.0F),
                vec(json, "size", 0.0F),
                json.has("inflate") ? json.get("inflate").getAsFloat() : boneInflate,
                json.has("mirror") ? json.get("mirror").getAsBoolean() : boneMirror,
                boxUv,
                faces,
                json.has("pivot") ? vec(json, "pivot", 0.0F) : null,
                json.has("rotation") ? vec(json, "rotation", 0.0F) : null
        );
    }

    private static float[] vec(JsonObject json, String key, float fallback) {
        JsonArray array = json.getAsJsonArray(key);
        return array == null ? new float[] { fallback, fallback, fallback } : floats(array);
    }

    private static float[] floats(JsonArray array) {
        float[] out = new float[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsFloat();
        }
        return out;
    }
}
