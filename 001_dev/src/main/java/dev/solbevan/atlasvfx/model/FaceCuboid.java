package dev.solbevan.atlasvfx.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * A cuboid whose faces sample arbitrary texture rectangles.
 *
 * <p>The cuboid is first built as a {@link ModelPart.Cube} with all six directions and its quads
 * are captured by a recording {@link VertexConsumer}; each captured quad is matched to the face it
 * represents by its UV extent, and its UVs are rewritten to that face's {@link GeoModel.FaceUv}.
 * Quads of faces without an entry are left out. Vertex order, and with it the winding, comes from
 * the vanilla cuboid builder.
 */
public final class FaceCuboid extends ModelPart.Cube {
	/** Flattened {@code x, y, z} per captured vertex, in texture pixels. */
	private final float[] positions;

	/** Flattened {@code u, v} per captured vertex, normalized to the texture size. */
	private final float[] uvs;

	/** Flattened per-quad {@code nx, ny, nz}. */
	private final float[] normals;

	/**
	 * Number of quads kept. Positions hold four vertices per quad and uvs four pairs per quad, in
	 * the same order.
	 */
	private final int faces;

	private FaceCuboid(
			float originX,
			float originY,
			float originZ,
			float sizeX,
			float sizeY,
			float sizeZ,
			float inflate,
			boolean mirror,
			float textureWidth,
			float textureHeight,
			float[] positions,
			float[] uvs,
			float[] normals
	) {
		// No directions are passed, so the inherited cube builds no polygons of its own and all
		// drawing goes through the arrays in the overridden compile.
		super(
				0,
				0,
				originX,
				originY,
				originZ,
				sizeX,
				sizeY,
				sizeZ,
				inflate,
				inflate,
				inflate,
				mirror,
				textureWidth,
				textureHeight,
				EnumSet.noneOf(Direction.class)
		);
		this.positions = positions;
		this.uvs = uvs;
		this.normals = normals;
		this.faces = normals.length / 3;
	}

	/**
	 * Builds the cuboid, capturing the vanilla geometry and mapping each face's UVs onto its
	 * authored rectangle; faces without an entry in {@code faces} are left out
	 */
	public static FaceCuboid of(
			float originX,
			float originY,
			float originZ,
			float sizeX,
			float sizeY,
			float sizeZ,
			float inflate,
			boolean mirror,
			float textureWidth,
			float textureHeight,
			final Map<Direction, GeoModel.FaceUv> faces
	) {
		// Built at UV (0,0) with all six directions, so every face's quad exists to be captured
		// and matched against the footprint in Region.of.
		ModelPart.Cube clean = new ModelPart.Cube(
				0,
				0,
				originX,
				originY,
				originZ,
				sizeX,
				sizeY,
				sizeZ,
				inflate,
				inflate,
				inflate,
				mirror,
				textureWidth,
				textureHeight,
				EnumSet.allOf(Direction.class)
		);

		Recorder recorder = new Recorder();
		// An identity pose leaves positions and normals in the cube's own space. Light, overlay
		// and color are discarded by the recorder.
		clean.compile(new PoseStack().last(), recorder, 0, 0, -1);

		List<float[]> remapped = new ArrayList<>();
		// At most six quads, since the recorder keeps no more than 24 vertices.
		for (int quad = 0; quad < recorder.count / 4; quad++) {
			Region region = Region.of(recorder, quad, sizeX, sizeY, sizeZ, textureWidth, textureHeight);
			GeoModel.FaceUv authored = region == null ? null : faces.get(region.face);
			if (authored == null) {
				continue;
			}

			for (int corner = 0; corner < 4; corner++) {
				int at = quad * 4 + corner;
				// Back to texels, so the corners compare against the Region extents, which are in
				// texels.
				float pu = recorder.u[at] * textureWidth;
				float pv = recorder.v[at] * textureHeight;

				// each corner takes the authored edge matching the standard edge it lies nearest to
				boolean useLeadU = Math.abs(pu - region.u1) <= Math.abs(pu - region.u2);
				boolean useLeadV = Math.abs(pv - region.v1) <= Math.abs(pv - region.v2);
				// The direction from u1 to u2 decides which authored edge a corner takes, so any
				// flip in the vanilla quad carries over. UP lists v from sizeZ down to 0, so its
				// corners at v = sizeZ take authored.v().
				float u = useLeadU ? authored.u() : authored.u() + authored.width();
				float v = useLeadV ? authored.v() : authored.v() + authored.height();

				remapped.add(new float[]{
						recorder.x[at],
						recorder.y[at],
						recorder.z[at],
						u / textureWidth,
						v / textureHeight,
						recorder.nx[at],
						recorder.ny[at],
						recorder.nz[at]
				});
			}
		}

		float[] positions = new float[remapped.size() * 3];
		float[] uvs = new float[remapped.size() * 2];
		// One normal per quad, read from its first corner. The remapped list always grows by four,
		// so the division is exact.
		float[] normals = new float[remapped.size() / 4 * 3];
		for (int i = 0; i < remapped.size(); i++) {
			float[] corner = remapped.get(i);
			positions[i * 3] = corner[0];
			positions[i * 3 + 1] = corner[1];
			positions[i * 3 + 2] = corner[2];
			uvs[i * 2] = corner[3];
			uvs[i * 2 + 1] = corner[4];
			if (i % 4 == 0) {
				normals[(i / 4) * 3] = corner[5];
				normals[(i / 4) * 3 + 1] = corner[6];
				normals[(i / 4) * 3 + 2] = corner[7];
			}
		}

		return new FaceCuboid(
				originX,
				originY,
				originZ,
				sizeX,
				sizeY,
				sizeZ,
				inflate,
				mirror,
				textureWidth,
				textureHeight,
				positions,
				uvs,
				normals
		);
	}

	/** Number of quads kept, one per authored face */
	public int faceCount() {
		return this.faces;
	}

	@Override
	public void compile(PoseStack.Pose entry, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
		Matrix4f pose = entry.pose();
		Vector3f normal = new Vector3f();
		Vector4f position = new Vector4f();

		for (int quad = 0; quad < this.faces; quad++) {
			// Transformed once per quad because all four corners share it. The two vectors are
			// reused for every vertex.
			entry.transformNormal(
					this.normals[quad * 3],
					this.normals[quad * 3 + 1],
					this.normals[quad * 3 + 2],
					normal
			);

			for (int corner = 0; corner < 4; corner++) {
				int at = quad * 4 + corner;
				// Positions are stored in pixels, and dividing by 16 gives model units, the scale
				// the recorder multiplied out.
				pose.transform(
						this.positions[at * 3] / 16.0F,
						this.positions[at * 3 + 1] / 16.0F,
						this.positions[at * 3 + 2] / 16.0F,
						1.0F,
						position
				);
				consumer.addVertex(
						position.x(),
						position.y(),
						position.z(),
						color,
						this.uvs[at * 2],
						this.uvs[at * 2 + 1],
						packedOverlay,
						packedLight,
						normal.x(),
						normal.y(),
						normal.z()
				);
			}
		}
	}

	/**
	 * A captured quad's texture extent matched to the face it represents; {@code u1..u2}
	 * and {@code v1..v2} are in texels
	 */
	private record Region(Direction face, float u1, float v1, float u2, float v2) {
		/**
		 * The face whose standard extent lies nearest the quad's own extent, compared on
		 * min u, max u, min v and max v
		 */
		static Region of(Recorder recorder, int quad, float sizeX, float sizeY, float sizeZ, float textureWidth, float textureHeight) {
			// Sentinels, so the first corner sets every bound.
			float minU = Float.MAX_VALUE;
			float maxU = -Float.MAX_VALUE;
			float minV = Float.MAX_VALUE;
			float maxV = -Float.MAX_VALUE;
			for (int corner = 0; corner < 4; corner++) {
				minU = Math.min(minU, recorder.u[quad * 4 + corner] * textureWidth);
				maxU = Math.max(maxU, recorder.u[quad * 4 + corner] * textureWidth);
				minV = Math.min(minV, recorder.v[quad * 4 + corner] * textureHeight);
				maxV = Math.max(maxV, recorder.v[quad * 4 + corner] * textureHeight);
			}

			// the standard six-face texture footprint of a ModelPart.Cube at UV (0,0)
			Region[] standard = {
					new Region(Direction.DOWN, sizeZ, 0.0F, sizeZ + sizeX, sizeZ),
					new Region(Direction.UP, sizeZ + sizeX, sizeZ, sizeZ + 2.0F * sizeX, 0.0F),
					new Region(Direction.WEST, 0.0F, sizeZ, sizeZ, sizeZ + sizeY),
					new Region(Direction.NORTH, sizeZ, sizeZ, sizeZ + sizeX, sizeZ + sizeY),
					new Region(Direction.EAST, sizeZ + sizeX, sizeZ, 2.0F * sizeZ + sizeX, sizeZ + sizeY),
					new Region(Direction.SOUTH, 2.0F * sizeZ + sizeX, sizeZ, 2.0F * sizeZ + 2.0F * sizeX, sizeZ + sizeY),
			};

			// The strict comparison keeps the earlier face on a tie, so the order of the standard
			// array decides ambiguous extents.
			Region best = null;
			float bestError = Float.MAX_VALUE;
			for (Region candidate : standard) {
				// Min and max are taken on the candidate because UP lists v reversed. For sizes 4,
				// 8, 2, a quad spanning u 2..6 and v 2..10 scores 0 against NORTH and 10 against
				// DOWN.
				float error = Math.abs(Math.min(candidate.u1, candidate.u2) - minU)
						+ Math.abs(Math.max(candidate.u1, candidate.u2) - maxU)
						+ Math.abs(Math.min(candidate.v1, candidate.v2) - minV)
						+ Math.abs(Math.max(candidate.v1, candidate.v2) - maxV);
				if (error < bestError) {
					bestError = error;
					best = candidate;
				}
			}

			return best;
		}
	}

	/**
	 * Captures the vanilla cuboid's quads: positions are converted from model units to texture
	 * pixels so the matching and re-emission math stays in the geometry's own space
	 */
	private static final class Recorder implements VertexConsumer {
		/**
		 * 24 slots: four vertices for each of the six faces.
		 */
		float[] x = new float[24];
		float[] y = new float[24];
		float[] z = new float[24];
		float[] u = new float[24];
		float[] v = new float[24];
		float[] nx = new float[24];
		float[] ny = new float[24];
		float[] nz = new float[24];
		int count;

		@Override
		public VertexConsumer addVertex(float px, float py, float pz) {
			// The capture relies on the whole-vertex overload, so a per-attribute call fails
			// instead of recording a partial vertex.
			throw new UnsupportedOperationException("cuboids draw whole vertices");
		}

		@Override
		public VertexConsumer setColor(int red, int green, int blue, int alpha) {
			return this;
		}

		@Override
		public VertexConsumer setUv(float texU, float texV) {
			return this;
		}

		@Override
		public VertexConsumer setUv1(int overlayU, int overlayV) {
			return this;
		}

		@Override
		public VertexConsumer setUv2(int lightU, int lightV) {
			return this;
		}

		@Override
		public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
			return this;
		}

		@Override
		public void addVertex(
				float px,
				float py,
				float pz,
				int color,
				float texU,
				float texV,
				int overlayUv,
				int lightUv,
				float normalX,
				float normalY,
				float normalZ) {
			// Vertices past the 24th are dropped without error.
			if (this.count >= this.x.length) {
				return;
			}

			// The vanilla cube emits model units, which are pixels divided by 16. Multiplying by
			// 16 restores pixels.
			this.x[this.count] = px * 16.0F;
			this.y[this.count] = py * 16.0F;
			this.z[this.count] = pz * 16.0F;
			this.u[this.count] = texU;
			this.v[this.count] = texV;
			this.nx[this.count] = normalX;
			this.ny[this.count] = normalY;
			this.nz[this.count] = normalZ;
			this.count++;
		}
	}
}
