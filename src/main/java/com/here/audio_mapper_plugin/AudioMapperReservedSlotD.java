package com.here.audio_mapper_plugin;

/**
 * Class AudioMapperReservedSlotD has no members.
 */
public abstract class AudioMapperReservedSlotD {
}
