package com.privaria.aiii.screen.recorder.main.live.common.data.model;

/**
 * Model of a live session that the live panels are bound to.
 */
public abstract class LiveInfo {
}
