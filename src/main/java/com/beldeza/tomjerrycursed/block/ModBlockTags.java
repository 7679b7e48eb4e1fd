/*
 * Holds the block tag key tom_proof_cheese in this mod's namespace. Only the key is created here,
 * so which blocks belong to the tag is decided by tag data, not by code.
 */
package com.beldeza.tomjerrycursed.block;

import com.beldeza.tomjerrycursed.TomJerryCursed;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class ModBlockTags {
    public static final TagKey<Block> TOM_PROOF_CHEESE =
        TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(TomJerryCursed.MOD_ID, "tom_proof_cheese"));

    private ModBlockTags() {
    }
}
