// Stand-in for the Recruits mod's server event holder (the mod is not available here): its unit-count and group managers.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsGroupsManager;
import com.talhanation.recruits.world.RecruitsPlayerUnitManager;

public final class RecruitEvents {
    public static RecruitsPlayerUnitManager recruitsPlayerUnitManager = new RecruitsPlayerUnitManager();
    public static RecruitsGroupsManager recruitsGroupsManager = new RecruitsGroupsManager();

    private RecruitEvents() {}
}
