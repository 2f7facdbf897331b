package com.here.audio_mapper_plugin;

/**
 * Class AudioMapperReservedSlotE has no members.
 */
public abstract class AudioMapperReservedSlotE {
}
