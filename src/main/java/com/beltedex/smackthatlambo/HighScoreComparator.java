/*
 * Orders scores ascending by their long values, so smaller values come first, comparing without
 * subtraction.
 */
package com.beltedex.smackthatlambo;

import java.util.Comparator;

public class HighScoreComparator implements Comparator<Score>
{
    @Override
    public int compare(Score score1, Score score2)
    {
       long sc1 = score1.getScore();
       long sc2 = score2.getScore();
       return (sc1<sc2?-1: (sc1 > sc2)?1:0);

    }

}
