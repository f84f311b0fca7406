/*
 * Checks HighScoreManager against a file in a fresh temporary folder for each test. Managers
 * opened on the same path share scores through that file. Scores and the formatted string come
 * back lowest time first, and the string holds at most ten lines. A missing or unparsable file
 * leaves the scores held in memory.
 */
package com.beltedex.smackthatlambo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HighScoreManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String file() throws IOException {
		return new File(folder.getRoot(), "scores").getPath();
	}

	@Test
	public void keepsScoresInTheFileLowestFirst() throws IOException {
		HighScoreManager hsm = new HighScoreManager(file());
		hsm.addScore(300);
		// The 100 goes in through a separate manager, so hsm can list it at index 0 only by
		// reading the shared file.
		new HighScoreManager(file()).addScore(100);
		assertEquals(100, hsm.getScores().get(0).getScore());
		assertEquals(300, hsm.getScores().get(1).getScore());
		// The lowest time, 100, counts as the highest score, so a lower time is better.
		assertEquals(100, hsm.getHighestScore());
		assertEquals("1.\t TIME:\t\t100\n2.\t TIME:\t\t300\n", hsm.getHighscoreString());
		hsm.resetScores();
		assertTrue(new HighScoreManager(file()).getScores().isEmpty());
	}

	@Test
	public void highscoreStringShowsTheBestTenAndTheBestOfNoneIs9999999() throws IOException {
		HighScoreManager hsm = new HighScoreManager(file());
		assertEquals(9999999, hsm.getHighestScore());
		// Adding 11 down to 1 makes the best ten 1 to 10, so line index 9 holds 10 and 11 is left
		// out.
		for (int score = 11; score > 0; score--) hsm.addScore(score);
		String[] lines = hsm.getHighscoreString().split("\n");
		assertEquals(10, lines.length);
		assertEquals("10.\t TIME:\t\t10", lines[9]);
	}

	@Test
	public void aMissingOrCorruptFileKeepsTheScoresInMemory() throws IOException {
		HighScoreManager missing = new HighScoreManager(folder.getRoot() + "/none/scores");
		missing.addScore(42);
		assertEquals(42, missing.getScores().get(0).getScore());

		HighScoreManager corrupt = new HighScoreManager(file());
		corrupt.addScore(7);
		// The file is overwritten after the add, and the one in-memory score must still be there
		// unchanged.
		Files.writeString(new File(file()).toPath(), "not a score list");
		assertEquals(7, corrupt.getScores().get(0).getScore());
		assertEquals(1, corrupt.getScores().size());
	}
}
