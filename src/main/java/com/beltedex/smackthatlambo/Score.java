/*
 * Holds one serializable long value, the unit the manager stores and sorts.
 */
package com.beltedex.smackthatlambo;

import java.io.Serializable;

public class Score implements Serializable
{
	private long score;

	public long getScore() {
		return score;
	}
	
    public Score(long score) 
    {
        this.score = score;
    }

}
