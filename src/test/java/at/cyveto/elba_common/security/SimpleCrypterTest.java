package at.cyveto.elba_common.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SimpleCrypter as far as it goes here: its cipher names are hidden strings, empty at run time, so
 * every cipher fails and the file must stay as it was.
 */
public class SimpleCrypterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void failedEncryptionLeavesTheFileIntact() throws Exception {
        File file = tmp.newFile("stdpar.properties");
        byte[] content = "FOLGEDTRPFAD=/opt/elba/export\n".getBytes("ISO-8859-1");
        Files.write(file.toPath(), content);
        assertFalse(SimpleCrypter.encryptFile(file));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertNull(SimpleCrypter.decryptFile(file));
    }

    @Test
    public void missingFileIsNotReportedAsEncrypted() {
        assertFalse(SimpleCrypter.encryptFile(new File(tmp.getRoot(), "fehlt.properties")));
    }

    @Test
    public void noBytesAreNoBinaryData() {
        assertFalse(Crypto.isText(new byte[0]));
    }
}
