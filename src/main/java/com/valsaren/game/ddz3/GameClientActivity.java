/*
 * Registers the Doudizhu game with the platform as id 9, always ready, and builds its
 * DoudizhuScreen view after setting the lobby room type to 3.
 */
package com.valsaren.game.ddz3;

import tvgame.gamebase.GameMIDletBase;
import tvgame.gamebase.GameRenderBase;
import tvgame.lobby.GameRoom;

public class GameClientActivity extends GameMIDletBase{

	private DoudizhuScreen game;
	
	@Override
	protected final int getGameId() {
		return 9;
	}
	@Override
	protected final boolean isGameReady() {
		return true;
	}
	@Override
	public final GameRenderBase createGameView() {
		GameRoom.roomType=3;
		if(game==null){
			return new DoudizhuScreen(activity, this);
		}
		return game;
	}

}
