/*
 * Configures LoggerConfigurator with a temporary logs path and checks that one SLF4J info message
 * lands in the single file found in that folder.
 */
package com.brisanor.android.cmn;

import static org.junit.Assert.assertTrue;

import com.brisanor.android.cmn.utils.LoggerConfigurator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerConfiguratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesLogFileIntoGivenFolder() throws Exception {
        File logDir = new File(folder.getRoot(), "logs");
        // A trailing separator is appended to the path. The logs folder is not created beforehand,
        // so configuring or the first write must create it.
        LoggerConfigurator.configure(RuntimeEnvironment.getApplication(), logDir.getAbsolutePath() + File.separator);
        LoggerFactory.getLogger(LoggerConfiguratorTest.class).info("configured logging works");
        File[] files = logDir.listFiles();
        assertTrue(files != null && files.length == 1);
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains("configured logging works"));
    }
}
