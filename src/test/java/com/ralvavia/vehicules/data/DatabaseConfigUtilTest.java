/*
 * Checks that DatabaseConfigUtil.main, run from the project root, regenerates the checked-in
 * ORMLite config identically apart from its timestamp line.
 */
package com.ralvavia.vehicules.data;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class DatabaseConfigUtilTest {

	/** Le fichier sans sa ligne d'horodatage. */
	private static String sansDate(byte[] config) {
		// Only the first "# generated on" line is removed, up to but not including its newline, so
		// both texts keep the same line structure.
		return new String(config, StandardCharsets.UTF_8).replaceFirst("# generated on [^\\n]*", "");
	}

	@Test
	public void mainRewritesTheCheckedInConfigFromTheProjectRoot() throws Exception {
		Path config = Paths.get("src/main/res/raw/ormlite_config.txt");
		byte[] original = Files.readAllBytes(config);
		byte[] generated;
		try {
			// The file is emptied first, so a non-empty result proves main wrote it; the finally
			// block restores the original bytes even when main throws.
			Files.write(config, new byte[0]);
			DatabaseConfigUtil.main(new String[0]);
			generated = Files.readAllBytes(config);
		} finally {
			Files.write(config, original);
		}
		assertNotEquals("", sansDate(generated));
		assertEquals(sansDate(original), sansDate(generated));
	}
}
