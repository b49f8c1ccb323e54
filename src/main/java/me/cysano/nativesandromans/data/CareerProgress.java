/*
 * Maps a saved milestone bit mask to the player's current career stage by testing the milestone
 * flags in a fixed order.
 */
package me.cysano.nativesandromans.data;

import me.cysano.nativesandromans.data.save.CareerSavedData;

/**
 * Stateless interpretation of persisted onboarding milestone bits.
 */
public final class CareerProgress {
    private CareerProgress() {
    }

    /**
     * The first unset flag decides the stage, and any flags after it are ignored. For example, a
     * mask with PLEDGED and UNIT_HIRED set but DUTY_COMPLETED clear gives FIRST_DUTY. A mask of 0
     * gives CHOOSE_NATION, and ESTABLISHED needs all five flags.
     */
    public static CareerStage stageFor(int milestones) {
        if ((milestones & CareerSavedData.PLEDGED) == 0) return CareerStage.CHOOSE_NATION;
        if ((milestones & CareerSavedData.DUTY_COMPLETED) == 0) return CareerStage.FIRST_DUTY;
        if ((milestones & CareerSavedData.UNIT_HIRED) == 0) return CareerStage.RAISE_UNIT;
        if ((milestones & CareerSavedData.BATTLE_WON) == 0) return CareerStage.WIN_BATTLE;
        if ((milestones & CareerSavedData.BANNER_RAISED) == 0) return CareerStage.RAISE_BANNER;
        return CareerStage.ESTABLISHED;
    }
}
