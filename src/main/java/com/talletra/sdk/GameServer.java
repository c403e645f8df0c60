/*
 * Supplies the name of the server the player is on, as a string.
 */
package com.talletra.sdk;

/**
 * Handed in by the game: names the server the player is on.
 */
public interface GameServer {
	String gameServer();
}
