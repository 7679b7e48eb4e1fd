/*
 * Renders YarnBallProjectile with the plain ThrownItemRenderer behaviour, passing a fixed size and
 * the always-bright flag.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.YarnBallProjectile;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public final class YarnBallRenderer extends ThrownItemRenderer<YarnBallProjectile> {
    public YarnBallRenderer(EntityRendererProvider.Context context) {
        // Escala grande y siempre a plena luz.
        super(context, 1.65F, true);
    }
}
