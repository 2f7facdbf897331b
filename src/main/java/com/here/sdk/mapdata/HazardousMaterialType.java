package com.here.sdk.mapdata;

/** Defines possible hazardous material types. */
public enum HazardousMaterialType {
    /** Unknown type. */
    UNKNOWN(0),
    /** Explosives. */
    EXPLOSIVES(1),
    /** Gas. */
    GAS(2),
    /** Flammable. */
    FLAMMABLE(3),
    /** Flammable solid. */
    FLAMMABLE_SOLID_COMBUSTIBLE(4),
    /** Combustible. */
    COMBUSTIBLE(5),
    /** Organic. */
    ORGANIC(6),
    /** Poison. */
    POISON(7),
    /** Radioactive. */
    RADIOACTIVE(8),
    /** Corrosive. */
    CORROSIVE(9),
    /** Other. */
    OTHER(10),
    /** Any hazardous material type is prohibited or restricted. */
    ANY_HAZARDOUS_MATERIAL(11),
    /** Poisonous inhalation. */
    POISONOUS_INHALATION(12),
    /** Harmful to water. */
    HARMFUL_TO_WATER(13),
    /**
     * Explosive and Flammable.
     */
    EXPLOSIVE_AND_FLAMMABLE(14),
    /**
     * B.
     *
     * <p>Ranking for road tunnel categories across Europe.
     */
    B(15),
    /**
     * B1000C.
     *
     * <p>Combined rank for road tunnel categories across Europe.
     */
    B1000C(16),
    /**
     * B_D.
     *
     * <p>Combined rank for road tunnel categories across Europe.
     */
    B_D(17),
    /**
     * B_E.
     *
     * <p>Combined rank for road tunnel categories across Europe.
     */
    B_E(18),
    /**
     * C.
     *
     * <p>Ranking for road tunnel categories across Europe. More restrictive than B.
     */
    C(19),
    /**
     * C5000D.
     *
     * <p>Combined rank for road tunnel categories across Europe.
     */
    C5000D(20),
    /**
     * C_D.
     *
     * <p>Combined rank for road tunnel categories across Europe.
     */
    C_D(21),
    /**
     * C_E.
     *
     * <p>Combined rank for road tunnel categories across Europe.
     */
    C_E(22),
    /**
     * D.
     *
     * <p>Ranking for road tunnel categories across Europe. More restrictive than C.
     */
    D(23),
    /**
     * D_E.
     *
     * <p>Combined rank for road tunnel categories across Europe.
     */
    D_E(24),
    /**
     * E.
     *
     * <p>Ranking for road tunnel categories across Europe. More restrictive than D.
     */
    E(25);

    /**
     * The value of this HazardousMaterialType.
     *
     * @hide
     */
    public final int value;

    /**
     * The HazardousMaterialType constructor.
     *
     * @param value to be set.
     * @hide
     */
    HazardousMaterialType(int value) {
        // value is an explicit code kept apart from ordinal(), so reordering or inserting
        // constants leaves existing codes unchanged. Tunnel categories run from B(15) to E(25) in
        // order of rising restriction. Combined ranks sit between their letters: for example,
        // B_D(17) comes before C(19) and C_E(22) comes before D(23).
        this.value = value;
    }
}
