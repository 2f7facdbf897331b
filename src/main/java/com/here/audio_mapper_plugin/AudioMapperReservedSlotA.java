package com.here.audio_mapper_plugin;

/**
 * Class AudioMapperReservedSlotA has no members.
 */
public abstract class AudioMapperReservedSlotA {
}
