/*
 * Lists the onboarding stages in the order a player passes through them, each with a title and the
 * objective that leads out of it. CareerProgress.stageFor picks the stage from saved milestone
 * flags.
 */
package me.cysano.nativesandromans.data;

/**
 * Player-facing onboarding stages derived from saved milestone bits.
 */
public enum CareerStage {
    /**
     * Each objective describes the milestone whose flag stageFor checks to leave this stage, such
     * as pledging for PLEDGED. Reworded objectives must still match those checks.
     */
    CHOOSE_NATION("An Unsworn Traveller", "Use the Charter of Nations and pledge to a homeland."),
    FIRST_DUTY("Newly Sworn", "Speak with a local civilian or captain and complete one duty."),
    RAISE_UNIT("Proven Helper", "Earn coin and recruit your first warrior or worker from a captain."),
    WIN_BATTLE("Company Leader", "Defeat a raiding party or clear a hostile outpost."),
    RAISE_BANNER("Field Veteran", "Raise your nation's banner on a resource block to protect a holding."),
    /**
     * End state, reached once every milestone flag is set, so its objective is open-ended.
     */
    ESTABLISHED("Provincial Commander", "Build reputation, command formations, and strengthen your homeland.");

    private final String title;
    private final String objective;

    CareerStage(String title, String objective) {
        this.title = title;
        this.objective = objective;
    }

    public String title() {
        return title;
    }

    public String objective() {
        return objective;
    }
}
