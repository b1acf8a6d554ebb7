/*
 * Checks SecureRSAHashing against a hash built independently: SHA-256 over the Base64 of the salt,
 * then the UTF-8 code, with the digest encoded as Base64. The hash, passed back into the
 * constructor, must verify the same code and reject a different one.
 */
package gr.mivilin.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 28: a code is hashed with the salted SHA-256 and verified against its hash. */
@RunWith(RobolectricTestRunner.class)
public class SecureRSAHashingTest {

    @Test
    public void hashesWithSaltAndVerifiesOnlyTheSameCode() throws Exception {
        String hash = new SecureRSAHashing("4711").createHashedCode();

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // digest(input) feeds the code after the salt and finishes the hash, so salt-then-code is
        // the order that must match.
        digest.update(Base64.encode("SALT_PLACEHOLDER".getBytes("UTF-8"), Base64.DEFAULT));
        byte[] expected = digest.digest("4711".getBytes("UTF-8"));
        // Base64.DEFAULT ends the text with a line break, so both sides must use the same flags to
        // compare equal.
        assertEquals(Base64.encodeToString(expected, Base64.DEFAULT), hash);

        SecureRSAHashing stored = new SecureRSAHashing(hash);
        assertTrue(stored.verifyCodes("4711"));
        assertFalse(stored.verifyCodes("4712"));
    }
}
