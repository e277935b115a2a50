/*
 * Renders each quadrupedal stalker by rotating the pose by the negated entity yaw and drawing the
 * shared quadrupedal skinned model. The draw uses the entity's animation name and animation
 * seconds, its m_5686_ value and its head yaw offset for the partial tick. The texture is that
 * model's first texture.
 */
package ellenor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

import ellenor.entity.QuadrupedalStalkerEntity;

/**
 * Draws the quadrupedal model through the bipedal renderer's skinned model, with the clip the
 * entity's phase selects.
 */
public class QuadrupedalStalkerRenderer extends EntityRenderer<QuadrupedalStalkerEntity> {
	public QuadrupedalStalkerRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 1.2f;
	}

	@Override
	public void m_7392_(QuadrupedalStalkerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// The rotation is pushed and popped around the model draw only, so super.m_7392_ receives
		// the pose unchanged.
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
		int packedOverlay = LivingEntityRenderer.m_115338_(entity, 0.0f);
		BipedalStalkerRenderer.StalkerSkinnedModel.getQuadrupedal().render(poseStack, bufferSource, packedLight, packedOverlay, false, entity.getAnimationName(), entity.getAnimationSeconds(partialTicks),
				entity.m_5686_(partialTicks), entity.getQuadrupedalHeadYawOffset(partialTicks, entityYaw), false, null, 1.0f, false);
		poseStack.m_85849_();
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(QuadrupedalStalkerEntity entity) {
		return BipedalStalkerRenderer.StalkerSkinnedModel.getQuadrupedal().firstTexture();
	}
}
