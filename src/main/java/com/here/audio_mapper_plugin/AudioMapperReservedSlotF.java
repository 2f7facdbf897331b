package com.here.audio_mapper_plugin;

/**
 * Class AudioMapperReservedSlotF has no members.
 */
public abstract class AudioMapperReservedSlotF {
}
