package com.here.audio_mapper_plugin;

/**
 * Class AudioMapperReservedSlotB has no members.
 */
public abstract class AudioMapperReservedSlotB {
}
