/*
 * Draws every NPC with a player-shaped model whose skin comes from the NPC's nation, and falls
 * back to a fixed skin whenever the nation lookup fails. Each draw call first asks NpcRenderPerf
 * whether the NPC is hidden. It then points the shared model field at either the 64x64 or the
 * 64x32 model, depending on that skin's profile. After the body is drawn it adds either a speech
 * bubble, which carries the NPC's name, or a quest marker.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Rendereur des PNJ — basé sur le modèle vanilla du joueur (skin différent, même géométrie).
 * Le choix de texture et de modèle ne doit jamais faire planter le rendu.
 */
public class NpcEntityRenderer extends LivingEntityRenderer<NpcEntity, NpcEntityModel> {

    private static final ResourceLocation FALLBACK_TEXTURE = new ResourceLocation(
            "nativesandromans", "textures/entity/npc/roman/roman_01.png");

    private static final ResourceLocation QUEST_MARKER = new ResourceLocation(
            "nativesandromans", "textures/gui_roman/quest/quest_offer.png");

    /**
     * One renderer serves all NPCs, so both models are built once and the active one is chosen
     * again on every draw call.
     */
    private final NpcEntityModel model64x64;
    private final NpcEntityModel model64x32;
    /**
     * Wrapped lines are cached per NPC and keyed weakly, so an entry goes away once nothing else
     * holds the entity; wrapping runs again only when the speech text changes.
     */
    private final java.util.Map<NpcEntity, SpeechCache> speechLineCache = new java.util.WeakHashMap<>();

    private record SpeechCache(String speech, java.util.List<FormattedCharSequence> lines) {}

    public NpcEntityRenderer(EntityRendererProvider.Context ctx) {
        // The model passed to super is built from a baked vanilla layer with the flag false; 0.5f
        // is the shadow radius.
        super(ctx, new NpcEntityModel(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        // This reference restores the 64x64 model after a legacy swap.
        this.model64x64 = this.f_115290_;
        // The 64x32 model uses its own root, built by bakeLegacyRoot, with the flag true.
        this.model64x32 = new NpcEntityModel(NpcEntityModel.bakeLegacyRoot(), true);
        this.m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));
        this.m_115326_(new WarbonnetHeadLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(NpcEntity npc) {
        // Any Throwable from the registry lookup yields the fallback skin, so a bad nation id or
        // skin index never breaks drawing.
        try {
            Nation nation = NationRegistry.get(npc.getNationId());
            if (nation == null) return FALLBACK_TEXTURE;
            return NationRegistry.getSkinTexture(nation, npc.isMale(), npc.getSkinIndex());
        } catch (Throwable ignored) {
            return FALLBACK_TEXTURE;
        }
    }

    @Override
    public void m_7392_(NpcEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Hidden NPCs skip the body, speech and marker entirely.
        if (NpcRenderPerf.shouldHideEntity(entity)) {
            return;
        }

        // A nationless NPC gets the fallback skin, which is 64x64.
        this.f_115290_ = this.model64x64;
        try {
            Nation nation = NationRegistry.get(entity.getNationId());
            if (nation != null) {
                boolean legacy = me.cysano.nativesandromans.data.NationSkinProfiles
                        .skin(nation, entity.isMale(), entity.getSkinIndex()).legacy();
                // This field is reassigned on every call rather than only when it changes, because
                // the previous NPC drawn may have left the other model in place.
                this.f_115290_ = legacy ? this.model64x32 : this.model64x64;
            }
        } catch (Throwable ignored) {
            this.f_115290_ = this.model64x64;
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // Speech and quest marker never show together: if the NPC has text within speech range,
        // the bubble is drawn; otherwise the marker is tried.
        if (!entity.getSpeechText().isEmpty() && NpcRenderPerf.shouldRenderSpeech(entity)) {
            renderSpeechBubble(entity, poseStack, buffer, packedLight, partialTick);
        } else {
            renderQuestMarker(entity, poseStack, buffer);
        }
    }

    @Override
    public boolean m_5523_(NpcEntity entity, net.minecraft.client.renderer.culling.Frustum frustum,
                           double camX, double camY, double camZ) {
        // Besides the inherited frustum test, NPCs that NpcRenderPerf hides return false here as
        // well.
        return !NpcRenderPerf.shouldHideEntity(entity)
                && super.m_5523_(entity, frustum, camX, camY, camZ);
    }

    private void renderQuestMarker(NpcEntity npc, PoseStack ps, MultiBufferSource buffer) {
        if (!NpcRenderPerf.shouldRenderQuestMarker(npc)) {
            return;
        }
        ClientQuestData.MarkerStatus status = ClientQuestData.markerFor(npc.m_20148_());
        // An OFFER status from the client quest data is ignored unless the entity itself still
        // reports an offer.
        if (status == ClientQuestData.MarkerStatus.OFFER && !npc.hasQuestOffer()) {
            return;
        }
        // Tint per status: ACTIVE gives (1, 0.65, 1), COMPLETE is overridden below to (0.35, 1,
        // 0.35), and any other status, including OFFER, stays (1, 0.85, 0.25).
        float r = status == ClientQuestData.MarkerStatus.COMPLETE ? 0.35f : 1.0f;
        float g = status == ClientQuestData.MarkerStatus.ACTIVE ? 0.65f : 0.85f;
        float b = status == ClientQuestData.MarkerStatus.ACTIVE ? 1.0f : 0.25f;
        if (status == ClientQuestData.MarkerStatus.COMPLETE) {
            g = 1.0f;
            b = 0.35f;
        }

        ps.m_85836_();
        ps.m_252880_(0.0f, npc.m_20206_() + 0.85f, 0.0f);
        ps.m_252781_(this.f_114476_.m_253208_());
        // The quad spans 32 units, so at 0.028 it is about 0.9 blocks wide. The X and Y flips keep
        // it facing the camera after the camera rotation above.
        ps.m_85841_(-0.028f, -0.028f, 0.028f);

        Matrix4f mat = ps.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(QUEST_MARKER));
        markerVertex(vc, mat, -16, 16, 0f, 0f, r, g, b);
        markerVertex(vc, mat, 16, 16, 1f, 0f, r, g, b);
        markerVertex(vc, mat, 16, -16, 1f, 1f, r, g, b);
        markerVertex(vc, mat, -16, -16, 0f, 1f, r, g, b);
        ps.m_85849_();
    }

    private static void markerVertex(VertexConsumer vc, Matrix4f mat, float x, float y,
                                     float u, float v, float r, float g, float b) {
        // The light value is a constant instead of the entity's packedLight, so the marker's
        // brightness does not follow the scene lighting.
        vc.m_252986_(mat, x, y, 0f).m_85950_(r, g, b, 1f).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 0f, 1f).m_5752_();
    }

    private void renderSpeechBubble(NpcEntity npc, PoseStack ps, MultiBufferSource buffer, int packedLight, float partialTick) {
        String speech = npc.getSpeechText();
        if (speech.isEmpty()) return;

        int speechTick = npc.getSpeechTick();
        float age = npc.f_19797_ - speechTick + partialTick;
        // Display time grows with the text length and is clamped to 100..240 ticks. For example,
        // 10 chars gives 40+30=70, raised to 100; 50 chars gives 190; 80 chars gives 280, cut to
        // 240.
        float maxAge = Math.max(100, Math.min(240, 40 + speech.length() * 3));
        if (age > maxAge) return;

        float opacity = 0.8f;
        // The bubble fades in over the first 8 ticks and fades out over the last 20, peaking at
        // 0.8. A speechTick ahead of f_19797_ makes age negative, so opacity drops below zero and
        // the check below returns.
        if (age < 8f) opacity *= age / 8f;
        else if (age > maxAge - 20f) opacity *= (maxAge - age) / 20f;
        if (opacity <= 0f) return;

        Font font = this.m_114481_();
        ps.m_85836_();

        float yOffset = npc.m_20206_() + 0.30f;
        ps.m_85837_(0, yOffset, 0);
        ps.m_252781_(this.f_114476_.m_253208_());

        float scale = 0.015f;
        ps.m_85841_(-scale, -scale, scale);

        SpeechCache cache = speechLineCache.get(npc);
        if (cache == null || !cache.speech.equals(speech)) {
            cache = new SpeechCache(speech, font.m_92923_(net.minecraft.network.chat.Component.m_237113_(speech), 150));
            speechLineCache.put(npc, cache);
        }
        java.util.List<FormattedCharSequence> lines = cache.lines;
        int lineHeight = font.f_92714_;
        Matrix4f matrix = ps.m_85850_().m_252922_();
        // Alpha is packed into the top byte of an ARGB colour. At peak opacity 0.8, text gets 204
        // and the background gets 0.2*255=51.
        int bgAlpha = (int)(opacity * 0.25f * 255) << 24;
        int textAlpha = (int)(opacity * 255) << 24;

        // With lineHeight 9 and two wrapped lines, the name sits at -45, a blank line follows, and
        // the lines sit at -27 and -18. Text ends one line above the anchor, whatever the line
        // count.
        float baseY = -lineHeight * (3 + lines.size());
        // The name prefers m_7770_ when present, otherwise the NPC's own name string.
        String npcName = npc.m_7770_() != null ? npc.m_7770_().getString() : npc.getNpcName();
        float nameX = -font.m_92895_(npcName) / 2f;
        font.m_271703_(npcName, nameX, baseY, 0xFFFF55 | textAlpha, false, matrix, buffer,
                Font.DisplayMode.NORMAL, bgAlpha, packedLight);

        baseY += lineHeight * 2;
        for (FormattedCharSequence line : lines) {
            float lx = -font.m_92724_(line) / 2f;
            font.m_272191_(line, lx, baseY, 0xFFFFFF | textAlpha, false, matrix, buffer,
                    Font.DisplayMode.NORMAL, bgAlpha, packedLight);
            baseY += lineHeight;
        }
        ps.m_85849_();
    }

    @Override
    protected boolean m_6512_(NpcEntity entity) {
        // The vanilla name tag is suppressed while speech text exists, because the bubble already
        // draws the name.
        return entity.getSpeechText().isEmpty() && NpcRenderPerf.shouldRenderName(entity);
    }
}
