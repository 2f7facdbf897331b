package com.here.audio_mapper_plugin;

/**
 * Class AudioMapperReservedSlotC has no members.
 */
public abstract class AudioMapperReservedSlotC {
}
