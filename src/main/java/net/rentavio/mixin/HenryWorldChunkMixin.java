/*
 * Before class_2818.removeBlockEntity runs, looks up the block entity still at the position. When
 * the world is a class_638 and HenryCompat recognises the entity, HenryCompat releases its visual.
 * HEAD placement is needed because method_8321 can still return the entity before removal.
 */
package net.rentavio.mixin;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2818;
import net.minecraft.class_638;
import net.rentavio.HenryCompat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2818.class)
public abstract class HenryWorldChunkMixin {

    @Shadow
    @Final
    private class_1937 field_12858;

    @Shadow
    public abstract class_2586 method_8321(class_2338 pos);

    @Inject(
            method = "removeBlockEntity",
            at = @At("HEAD")
    )
    private void rentavio$removeHenryVisualOnBlockEntityRemoved(class_2338 pos, CallbackInfo ci) {
        // A field_12858 that is not a class_638 ends the hook; the pattern also binds the world
        // passed to onBlockEntityRemoved.
        if (!(this.field_12858 instanceof class_638 clientWorld)) {
            return;
        }

        class_2586 blockEntity = this.method_8321(pos);
        // A null lookup covers positions that hold no block entity.
        if (blockEntity != null && HenryCompat.isHenryBlockEntity(blockEntity)) {
            HenryCompat.onBlockEntityRemoved(blockEntity, clientWorld);
        }
    }
}
