package com.here.sdk.sensorfeedback;

/**
 * High-level type classes of the lane itself
 */
/**
 * @hide
 */
public enum ReportedLaneType {
    /**
     * None of the other values apply
     */
    UNDEFINED(0),
    /**
     * Lane used as a general purpose, can travel in either direction
     */
    REGULAR(1),
    /**
     * High-occupancy vehicle lane
     */
    HOV(2),
    /**
     * A lane that may be in different directions depending on the time of day
     */
    REVERSIBLE(3),
    /**
     * Lane constructed to reduce congestion by providing direct connections
     */
    EXPRESS(4),
    /**
     * Lane to assist acceleration onto a main road, can be on the left in some countries
     */
    ACCELERATION(5),
    /**
     * Lane to assist lowering the speed when leaving a main road, can be on the left in some
     * countries
     */
    DECELERATION(6),
    /**
     * Small lane on the right side of the road to usually assist truck and exit ramps, can be on
     * the left in some countries
     */
    AUXILIARY(7),
    /**
     * Lane used by slow vehicles and can be used by all, can be on the right in some countries
     */
    SLOW(8),
    /**
     * Lane for safe passing using double marking, can be on the left in some countries
     */
    PASSING(9),
    /**
     * Lane used by passenger vehicles adjacent to a usually not leisure road-side
     */
    DRIVABLE_SHOULDER(10),
    /**
     * Lane used by trucks adjacent to a usually not leisure road-side
     */
    SHOULDER(11),
    /**
     * Lane to limit access to some vehicles or for some purpose - in case they are used for turning
     * left or right this needs to also get the TURN set
     */
    REGULATED_ACCESS(12),
    /**
     * Lane is a linear ramp into or out of an intersection
     */
    TURN(13),
    /**
     * Lane dedicated to turning where travel is allowed in either direction
     */
    CENTRE_TURN(14),
    /**
     * Lane dedicated to trucks to perform a safe stop during driving
     */
    TRUCK_PARKING(15),
    /**
     * Lane that can at times allow travel in multiple directions
     */
    VARIABLE_DRIVING(16),
    /**
     * Dedicated lane for bicyclists
     */
    BICYCLE_LANE(17),
    /**
     * Turning lane with purpose of temporary parking
     */
    PARKING(18),
    /**
     * A driving lane next to the main road with no line markings, considered unsafe driving but
     * allowed - can be on the left in some countries
     */
    DRIVABLE_PARKING(19),
    /**
     * Lane according to the laws dedicated to parking
     */
    ON_STREET_PARKING(20),
    /**
     * Lane where the type could not be one of the other more specific values
     */
    OTHER(21),
    /**
     * Lane dedicated to public transport vehicles with x >= 1 capacity, can be on the right in some
     * countries
     */
    BUS_LANE(22);

    /**
     *
     * @hide
     */
    public final int value;

    /**
     * value is an explicit code from 0 to 22, kept apart from ordinal() so that reordering leaves
     * codes intact. A REGULATED_ACCESS lane used for turning must also carry TURN, which is why
     * ReportedLaneDetails holds a list of types. UNDEFINED(0) means no value applies, while
     * OTHER(21) means the type fits none of the specific values.
     */
    ReportedLaneType(int value) {
        this.value = value;
    }
}
