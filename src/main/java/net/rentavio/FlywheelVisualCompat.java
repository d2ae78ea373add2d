/*
 * Reaches Flywheel's visualization API through reflection, so this code runs whether Flywheel is
 * present or not. getAccess looks up the classes and methods once and caches either an Access or
 * null. The public methods first filter on states or block entities, then delegate to Access and
 * catch reflection failures. Updates go through queueAdd followed by queueUpdate, and removals go
 * through queueRemove. removeVisualsMatching goes past the API into the manager's storage map to
 * delete visuals and drop their keys directly. All state is static with no locking.
 */
package net.rentavio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

public final class FlywheelVisualCompat {
    private static final String CREATE_NAMESPACE = "create";

    private static Access access;
    private static boolean accessResolved = false;
    private static boolean loggedResolveFailure = false;
    private static boolean loggedStorageResolveFailure = false;
    private static boolean loggedInvokeFailure = false;

    private FlywheelVisualCompat() {
    }

    /**
     * Filters on the state change first. It then needs a block entity at pos for which
     * method_11015() is false.
     */
    public static void queueUpdateIfNeeded(class_1937 world, class_2338 pos, class_2680 oldState, class_2680 newState) {
        if (!shouldRefreshVisuals(oldState, newState)) {
            return;
        }

        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity == null || blockEntity.method_11015()) {
            return;
        }

        queueUpdateIfNeeded(blockEntity);
    }

    /**
     * Queues only when method_11015() is false and method_11002() is true.
     */
    public static void queueUpdateIfNeeded(class_2586 blockEntity) {
        if (blockEntity == null || blockEntity.method_11015() || !blockEntity.method_11002()) {
            return;
        }

        queueAddAndUpdate(blockEntity);
    }

    /**
     * Unlike the update path, this does not check method_11015(), so block entities that are
     * already flagged by it can still be queued for removal.
     */
    public static void queueRemoveIfNeeded(class_2586 blockEntity) {
        if (blockEntity == null || !blockEntity.method_11002()) {
            return;
        }

        Access resolvedAccess = getAccess();
        if (resolvedAccess == null) {
            return;
        }

        try {
            resolvedAccess.queueRemove(blockEntity);
        } catch (ReflectiveOperationException | LinkageError e) {
            logInvokeFailure(e);
        }
    }

    /**
     * The predicate compares each candidate's method_11016() position with equals. Any visual
     * whose block entity sits at pos matches, even if it is not the block entity currently in the
     * world.
     */
    public static boolean removeVisualsAtPos(class_1937 world, class_2338 pos) {
        if (world == null || pos == null) {
            return false;
        }

        return removeVisualsMatching(world, blockEntity -> pos.equals(blockEntity.method_11016()));
    }

    /**
     * Returns false for null arguments, when Flywheel is unavailable, or on a reflection failure.
     * Otherwise it returns whether any visual matched.
     */
    public static boolean removeVisualsMatching(class_1937 world, Predicate<class_2586> predicate) {
        if (world == null || predicate == null) {
            return false;
        }

        Access resolvedAccess = getAccess();
        if (resolvedAccess == null) {
            return false;
        }

        try {
            return resolvedAccess.removeVisualsMatching(world, predicate);
        } catch (ReflectiveOperationException | LinkageError e) {
            logInvokeFailure(e);
            return false;
        }
    }

    private static void queueAddAndUpdate(class_2586 blockEntity) {
        Access resolvedAccess = getAccess();
        if (resolvedAccess == null) {
            return;
        }

        try {
            resolvedAccess.queueAddAndUpdate(blockEntity);
        } catch (ReflectiveOperationException | LinkageError e) {
            logInvokeFailure(e);
        }
    }

    /**
     * Compares states by reference, so an identical state object never triggers a refresh.
     * Otherwise a refresh is needed when either side is in the "create" namespace or has
     * method_31709() true.
     */
    private static boolean shouldRefreshVisuals(class_2680 oldState, class_2680 newState) {
        return oldState != newState && (
                isCreateState(oldState)
                        || isCreateState(newState)
                        || oldState.method_31709()
                        || newState.method_31709()
        );
    }

    private static boolean isCreateState(class_2680 state) {
        return !state.method_26215() && CREATE_NAMESPACE.equals(class_7923.field_41175.method_10221(state.method_26204()).method_12836());
    }

    /**
     * Picks the first public static "get" method that takes one parameter accepting a class_1937
     * and returns a VisualizationManager type. The other methods are looked up by exact name, with
     * queue methods taking Object.
     */
    private static Access getAccess() {
        if (accessResolved) {
            return access;
        }

        accessResolved = true;
        try {
            Class<?> visualizationManagerClass = Class.forName("dev.engine_room.flywheel.api.visualization.VisualizationManager");
            Class<?> visualManagerClass = Class.forName("dev.engine_room.flywheel.api.visualization.VisualManager");

            Method getMethod = null;
            for (Method method : visualizationManagerClass.getMethods()) {
                if ("get".equals(method.getName())
                        && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(class_1937.class)
                        && visualizationManagerClass.isAssignableFrom(method.getReturnType())) {
                    getMethod = method;
                    break;
                }
            }

            // accessResolved is already true here, so a missing get method disables every Flywheel
            // hook for the rest of the run.
            if (getMethod == null) {
                return null;
            }

            access = new Access(
                    getMethod,
                    visualizationManagerClass.getMethod("blockEntities"),
                    visualManagerClass.getMethod("queueAdd", Object.class),
                    visualManagerClass.getMethod("queueRemove", Object.class),
                    visualManagerClass.getMethod("queueUpdate", Object.class)
            );
            return access;
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | LinkageError e) {
            if (!loggedResolveFailure) {
                loggedResolveFailure = true;
                RentaVio.LOGGER.warn("[RentaVio] Flywheel visual refresh hooks are present but incompatible with this runtime.", e);
            }
            return null;
        }
    }

    private static void logInvokeFailure(Throwable throwable) {
        if (!loggedInvokeFailure) {
            loggedInvokeFailure = true;
            RentaVio.LOGGER.warn("[RentaVio] Failed to queue a Flywheel visual refresh for Create block updates.", throwable);
        }
    }

    /**
     * Holds the fixed API methods. The storage members are filled lazily by resolveStorageAccess
     * on the first removal scan, because they depend on the manager's runtime class.
     */
    private static final class Access {
        private final Method getManagerMethod;
        private final Method blockEntitiesMethod;
        private final Method queueAddMethod;
        private final Method queueRemoveMethod;
        private final Method queueUpdateMethod;
        private Method getStorageMethod;
        private Method storageRemoveMethod;
        private Field visualsField;

        private Access(Method getManagerMethod, Method blockEntitiesMethod, Method queueAddMethod, Method queueRemoveMethod, Method queueUpdateMethod) {
            this.getManagerMethod = getManagerMethod;
            this.blockEntitiesMethod = blockEntitiesMethod;
            this.queueAddMethod = queueAddMethod;
            this.queueRemoveMethod = queueRemoveMethod;
            this.queueUpdateMethod = queueUpdateMethod;
        }

        /**
         * Walks the visuals map of the manager's storage. Matching keys are collected first and
         * removed in a second loop, so the map is never changed while its entrySet is being
         * iterated.
         */
        private boolean removeVisualsMatching(class_1937 world, Predicate<class_2586> predicate) throws ReflectiveOperationException {
            Object blockEntities = getBlockEntityVisualManager(world);
            if (blockEntities == null || !resolveStorageAccess(blockEntities)) {
                return false;
            }

            Object storage = getStorageMethod.invoke(blockEntities);
            if (storage == null) {
                return false;
            }

            Object visualsObject = visualsField.get(storage);
            if (!(visualsObject instanceof Map<?, ?> visuals) || visuals.isEmpty()) {
                return false;
            }

            List<Object> matchingKeys = new ArrayList<>();
            for (Map.Entry<?, ?> entry : visuals.entrySet()) {
                Object key = entry.getKey();
                Object visual = entry.getValue();
                boolean matches = false;

                // First check if the key itself is a BlockEntity matching the predicate
                if (key instanceof class_2586 blockEntity && predicate.test(blockEntity)) {
                    matches = true;
                }
                // If not, check whether the visual exposes its block entity through a blockEntity() method
                else if (visual != null) {
                    // Any failure here, including a visual with no public blockEntity() method, is
                    // swallowed and leaves the entry unmatched.
                    try {
                        Method getBlockEntityMethod = visual.getClass().getMethod("blockEntity");
                        Object be = getBlockEntityMethod.invoke(visual);
                        if (be instanceof class_2586 blockEntity && predicate.test(blockEntity)) {
                            matches = true;
                        }
                    } catch (Throwable ignored) {}
                }

                if (matches) {
                    matchingKeys.add(key);
                    // Also delete the visual itself before dropping it from storage
                    if (visual != null) {
                        // If delete fails, the key is still removed from storage below.
                        try {
                            Method deleteMethod = visual.getClass().getMethod("delete");
                            deleteMethod.invoke(visual);
                        } catch (Throwable ignored) {}
                    }
                }
            }

            // Each removal is attempted on its own, so a failing one does not stop the rest.
            for (Object key : matchingKeys) {
                try {
                    storageRemoveMethod.invoke(storage, key);
                } catch (Throwable ignored) {}
            }

            // True means at least one key matched, not that every removal succeeded.
            return !matchingKeys.isEmpty();
        }

        /**
         * queueAdd runs before queueUpdate on the same manager. Nothing is queued when the world
         * is null or the manager lookup yields null.
         */
        private void queueAddAndUpdate(class_2586 blockEntity) throws ReflectiveOperationException {
            Object blockEntities = getBlockEntityVisualManager(blockEntity);
            if (blockEntities == null) {
                return;
            }

            queueAddMethod.invoke(blockEntities, blockEntity);
            queueUpdateMethod.invoke(blockEntities, blockEntity);
        }

        private void queueRemove(class_2586 blockEntity) throws ReflectiveOperationException {
            Object blockEntities = getBlockEntityVisualManager(blockEntity);
            if (blockEntities == null) {
                return;
            }

            queueRemoveMethod.invoke(blockEntities, blockEntity);
        }

        private Object getBlockEntityVisualManager(class_2586 blockEntity) throws ReflectiveOperationException {
            return getBlockEntityVisualManager(blockEntity.method_10997());
        }

        /**
         * The get method is invoked statically with the world as its only argument.
         * blockEntities() is then read from the returned manager.
         */
        private Object getBlockEntityVisualManager(class_1937 world) throws ReflectiveOperationException {
            if (world == null) {
                return null;
            }

            Object visualizationManager = getManagerMethod.invoke(null, world);
            if (visualizationManager == null) {
                return null;
            }

            return blockEntitiesMethod.invoke(visualizationManager);
        }

        /**
         * Returns true immediately once all three members are set. A failed attempt can leave
         * getStorageMethod set while the others stay null, so the next call retries the whole
         * lookup. A null storage also returns false and is retried later.
         */
        private boolean resolveStorageAccess(Object blockEntities) {
            if (getStorageMethod != null && storageRemoveMethod != null && visualsField != null) {
                return true;
            }

            try {
                getStorageMethod = blockEntities.getClass().getMethod("getStorage");
                Object storage = getStorageMethod.invoke(blockEntities);
                if (storage == null) {
                    return false;
                }

                storageRemoveMethod = storage.getClass().getMethod("remove", Object.class);
                // The field is searched up the class hierarchy and made accessible, because it may
                // be declared non-public or on a superclass.
                visualsField = findField(storage.getClass(), "visuals");
                visualsField.setAccessible(true);
                return true;
            } catch (ReflectiveOperationException | LinkageError e) {
                if (!FlywheelVisualCompat.loggedStorageResolveFailure) {
                    FlywheelVisualCompat.loggedStorageResolveFailure = true;
                    RentaVio.LOGGER.warn("[RentaVio] Flywheel visual storage hooks are present but incompatible with this runtime.", e);
                }
                return false;
            }
        }

        /**
         * Checks the declared fields of the class, then each superclass in turn, nearest first. It
         * throws NoSuchFieldException naming the field when no class in the chain declares it.
         */
        private static Field findField(Class<?> type, String fieldName) throws NoSuchFieldException {
            Class<?> current = type;
            while (current != null) {
                try {
                    return current.getDeclaredField(fieldName);
                } catch (NoSuchFieldException ignored) {
                    current = current.getSuperclass();
                }
            }
            throw new NoSuchFieldException(fieldName);
        }
    }
}
