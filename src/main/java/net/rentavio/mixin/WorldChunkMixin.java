/*
 * Hooks the chunk's removeBlockEntity so compat handlers see a block entity before it goes, but
 * only when the owning world is a class_638. The HEAD hook reads the entity at the position,
 * stores its connected chain conveyor positions in a per-chunk field and notifies the belt,
 * pulley, mechanical and flywheel visual handlers. The TAIL hook then revisits each stored
 * position and resets the field.
 */
package net.rentavio.mixin;

import java.util.Collections;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2818;
import net.minecraft.class_638;
import net.rentavio.BeltCompat;
import net.rentavio.ChainConveyorCompat;
import net.rentavio.FlywheelVisualCompat;
import net.rentavio.MechanicalVisualCompat;
import net.rentavio.PulleyCompat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2818.class)
public abstract class WorldChunkMixin {
    /**
     * Owning world; both hooks return at once unless it is a class_638.
     */
    @Shadow @Final private class_1937 field_12858;

    // Connected chain conveyor positions captured before removal, refreshed once removal has finished
    @Unique private List<class_2338> rentavio$chainConveyorsToRefresh = Collections.emptyList();

    @Shadow public abstract class_2586 method_8321(class_2338 pos);

    @Inject(method = "removeBlockEntity", at = @At("HEAD"))
    private void rentavio$removeFlywheelVisualBeforeBlockEntity(class_2338 pos, CallbackInfo ci) {
        if (!(field_12858 instanceof class_638 clientWorld)) {
            return;
        }

        // Reset first so a position with no block entity leaves nothing for the TAIL hook to
        // refresh.
        this.rentavio$chainConveyorsToRefresh = Collections.emptyList();

        // Read at HEAD, before the removal body runs, so the entity is still available to the
        // handlers.
        class_2586 blockEntity = method_8321(pos);
        if (blockEntity != null) {
            // Connected positions are captured for any block entity, not only chain conveyors.
            this.rentavio$chainConveyorsToRefresh = ChainConveyorCompat.getConnectedPositions(blockEntity);
            if (ChainConveyorCompat.isChainConveyorBlockEntity(blockEntity)) {
                ChainConveyorCompat.forceConnectedChunkRerender(clientWorld, pos, this.rentavio$chainConveyorsToRefresh);
                ChainConveyorCompat.scheduleChainLayerClear();
            }
            BeltCompat.onBlockEntityRemoved(blockEntity, clientWorld);
            PulleyCompat.onBlockEntityRemoved(blockEntity, clientWorld);
            MechanicalVisualCompat.onBlockEntityRemoved(blockEntity, clientWorld);
            // Visuals are removed by position in the world as well as queued from the entity
            // itself.
            FlywheelVisualCompat.removeVisualsAtPos(field_12858, pos);
            FlywheelVisualCompat.queueRemoveIfNeeded(blockEntity);
        }
    }

    @Inject(method = "removeBlockEntity", at = @At("TAIL"))
    private void rentavio$refreshConnectedChainConveyorsAfterRemoval(class_2338 pos, CallbackInfo ci) {
        if (!(field_12858 instanceof class_638) || this.rentavio$chainConveyorsToRefresh.isEmpty()) {
            return;
        }

        for (class_2338 connectedPos : this.rentavio$chainConveyorsToRefresh) {
            // Looked up through the world after removal has run.
            class_2586 connectedBlockEntity = field_12858.method_8321(connectedPos);
            ChainConveyorCompat.removeInvalidConnectionsAndRefresh(connectedBlockEntity);
        }

        // Cleared so the next removal starts with an empty list.
        this.rentavio$chainConveyorsToRefresh = Collections.emptyList();
    }
}
