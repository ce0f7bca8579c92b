/*
 * A single callback through which a plugin passes each event to the game.
 */
package com.belvenor.base;

/**
 * How an SDK plugin reports to the game: one JSON string per event, its "type" field naming it.
 */
public interface NotifyGame {
    void callBack(String json);
}
