/*
 * Keeps a list of Score values saved as one serialized ArrayList in the file whose path the
 * constructor receives. Calls that read or add scores first reload the whole list from that file,
 * so the file rather than memory decides what is returned; addScore then writes the extended list
 * back. getScores sorts ascending, so the text summary lists the smallest values first. The path
 * lives in a static field, so every instance uses whichever path was set last.
 */
package com.beltedex.smackthatlambo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class HighScoreManager {

	
    private static String HIGHSCORE_FILE;
    ObjectOutputStream outputStream = null;
    ObjectInputStream inputStream = null;

    private ArrayList<Score> scores = new ArrayList<Score>();
	
	public HighScoreManager(String targetFile)
	{
		HIGHSCORE_FILE = targetFile;
	}
	public String getHighscoreString()
	{
        String highscoreString = "";
        int max = 10;
    	ArrayList<Score> scores = getScores();

        int x = scores.size();
        // Caps the summary at ten lines; fewer stored scores give fewer lines, and an empty list
        // yields an empty string.
        if(x>max)
        	x=max;
        for(int i=0;i<x;i++)
        {
        	highscoreString += (i+1) + ".\t TIME:" + "\t\t" + scores.get(i).getScore()
        	+ "\n";
        }
        return highscoreString;
	}

	public void updateScoreFile()
	{
	 	
		
        try
        {
        	// Replaces the file's contents with the whole current list, which is why addScore
        	// loads before adding.
        	outputStream = new ObjectOutputStream(new FileOutputStream(HIGHSCORE_FILE));
            outputStream.writeObject(scores);

        } catch (FileNotFoundException e) 
        {
            System.out.println("[Update] FNF Error: " + e.getMessage() + ","
            		+ "the program will try and make a new file");
        } catch (IOException e) 
        {
            System.out.println("[Update] IO Error: " + e.getMessage());
        } finally
        {
            try
            {
                if (outputStream != null)
                {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e)
            {
                System.out.println("[Update] Error: " + e.getMessage());
            }
        }
    }
	public void loadScoreFile()
	{
        FileInputStream fileStream = null;
        try
        {
            fileStream = new FileInputStream(HIGHSCORE_FILE);
            inputStream = new ObjectInputStream(fileStream);
            // The list is assigned only after a successful read, so on a missing or unreadable
            // file the previous in-memory list stays, empty on first use.
            scores  = (ArrayList<Score>) inputStream.readObject();


            
        } catch (FileNotFoundException e)
        {
            System.out.println("[Laad] FNF Error: " + e.getMessage());
        } catch (IOException e)
        {
            System.out.println("[Laad] IO Error: " + e.getMessage());
        } catch (ClassNotFoundException e) 
        {
            System.out.println("[Laad] CNF Error: " + e.getMessage());
        } finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (fileStream != null)
                {
                    fileStream.close();
                }
            } catch (IOException e)
            {
                System.out.println("[Laad] IO Error: " + e.getMessage());
            }
        }
	}
	
    public void addScore(long score)
    {
        this.loadScoreFile();
        scores.add(new Score(score));
        this.updateScoreFile();
    }
    
    public long getHighestScore()
    {
    	// Uses the list as it is in memory without reloading, keeping the minimum from a start of
    	// 9999999; values 120 and 80 give 80, and an empty list returns 9999999.
    	long highestScore = 9999999;
    	for(int i=0;i<scores.size();i++)
    	{
    		if ((scores.get(i).getScore() < highestScore) )
    				{
    			highestScore = scores.get(i).getScore();
    				}
    	}
    	return highestScore;
    }
    
    private void sort()
    {
    	 HighScoreComparator comparator = new HighScoreComparator();
    	 Collections.sort(scores, comparator);

    }
    public  ArrayList<Score> getScores()
    {
    	this.loadScoreFile();
    	this.sort();
    	return scores;
    }
    public void resetScores()
    {
    	// Writing the empty list means later loads also see no scores.
    	scores = new ArrayList<Score>();
    	this.updateScoreFile();
    }    
	
}
