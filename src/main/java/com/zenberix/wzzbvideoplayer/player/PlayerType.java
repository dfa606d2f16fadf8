/*
 * Lists the two player kinds, IJKPlayer and SYSTPlayer.
 */
package com.zenberix.wzzbvideoplayer.player;

public enum PlayerType {
	IJKPlayer,
	SYSTPlayer,
}
