// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    public static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
        public int getPriority() { return priority; }
        void start() { running = true; goal.m_8056_(); }
        void stop() { running = false; goal.m_8041_(); }
    }

    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        // Sorting keeps goals in priority order, so lower numbers are tried first each tick; the
        // game keeps goals in the order they were added and uses priority only when flags clash.
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    // Stops goals that may not continue, starts usable goals whose flags are free or held by an
    // interruptable goal of a larger priority number, then ticks the running ones.
    public void tick() {
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running && !wrapped.goal.m_8045_()) {
                wrapped.stop();
                lockedFlags.values().removeIf(holder -> holder == wrapped);
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running || !canReplaceAll(wrapped) || !wrapped.goal.m_8036_()) continue;
            for (Goal.Flag flag : wrapped.goal.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && holder.running) { holder.stop(); lockedFlags.values().removeIf(h -> h == holder); }
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        for (WrappedGoal wrapped : goals) if (wrapped.running) wrapped.goal.m_8037_();
    }

    private boolean canReplaceAll(WrappedGoal candidate) {
        for (Goal.Flag flag : candidate.goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.running && (holder.priority <= candidate.priority || !holder.goal.isInterruptable())) return false;
        }
        return true;
    }
}
