/*
 * Adds the same debounced click setter to Row, GridItem and Action builders. Each wraps the block
 * in a new DebounceOnClickListener with a default 500 ms interval and returns the result of
 * setOnClickListener, so builder calls still chain.
 */
@file:JvmName("DebounceOnClickListenerKt")

package com.here.app.wego.auto.common

import androidx.car.app.model.Action
import androidx.car.app.model.GridItem
import androidx.car.app.model.Row

/**
 * Each call creates its own listener, so the debounce window belongs to one item and is not shared
 * between items.
 */
fun Row.Builder.setDebounceOnClickListener(interval: Long = 500, listenerBlock: () -> Unit) =
    setOnClickListener(DebounceOnClickListener(interval, listenerBlock))

fun GridItem.Builder.setDebounceOnClickListener(interval: Long = 500, listenerBlock: () -> Unit) =
    setOnClickListener(DebounceOnClickListener(interval, listenerBlock))

fun Action.Builder.setDebounceOnClickListener(interval: Long = 500, listenerBlock: () -> Unit) =
    setOnClickListener(DebounceOnClickListener(interval, listenerBlock))
