package gr.mivilin.extras;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Class that hashes and verifies codes using the SHA-256 hashing algorithm.
 * It uses a pre-defined salt string that adds an extra layer of security and helps
 * against tailored dictionary attacks.
 */
public class SecureRSAHashing {
    //Salt String password
    private static String SALT_STRING = "SALT_PLACEHOLDER";
    //Password to hash, or the Base64 hash to verify against
    private String password;

    /**
     * Class Constructor.
     */
    public SecureRSAHashing(String inputPassword) {
        password = inputPassword;
    }

    /**
     * Creates the SHA-256 hashed password.
     *
     * @param passwordToHash Password that will be hashed.
     * @param salt           Salt String used to secure the password.
     * @return SHA-256 hashed password as bytes.
     * @throws NoSuchAlgorithmException     Exception that although processing the password there was no algorithm for
     *                                      hashing the password existent.
     * @throws UnsupportedEncodingException Exception for not having charset UTF-8 for password charactes.
     */
    private byte[] getHash(String passwordToHash, byte[] salt) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        digest.update(salt);
        return digest.digest(passwordToHash.getBytes("UTF-8"));
    }

    /**
     * Creates the hashed code of the password.
     *
     * @return Base64 encoded hash of the password.
     * @throws NoSuchAlgorithmException     Exception that although processing the password there was no algorithm for
     *                                      hashing the password existent.
     * @throws UnsupportedEncodingException Exception for not having charset UTF-8 for password charactes.
     */
    public String createHashedCode() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        //Base64 salt
        byte[] bSalt = Base64.encode(SALT_STRING.getBytes("UTF-8"), Base64.DEFAULT);
        //Hashed Password.
        byte[] digest = getHash(password, bSalt);
        return Base64.encodeToString(digest, Base64.DEFAULT); //Base64 password.
    }

    /**
     * Verifies if the hash of the input code is the same as the internal @password hash
     *
     * @param inputPassword Password to hash to check if are the same.
     * @return True/False result
     * @throws UnsupportedEncodingException Exception for not having charset UTF-8 for password charactes.
     * @throws NoSuchAlgorithmException     Exception that although processing the password there was no algorithm for
     *                                      hashing the password existent.
     */
    public boolean verifyCodes(String inputPassword) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        //Base 64 encode the salt.
        byte[] bSalt = Base64.encode(SALT_STRING.getBytes("UTF-8"), Base64.DEFAULT);
        //Get hash.
        byte[] proposedDigest = getHash(inputPassword, bSalt);
        //Decode the stored hash.
        byte[] originalDigest = Base64.decode(password, Base64.DEFAULT);
        //Compare the 2 results
        return Arrays.equals(proposedDigest, originalDigest);
    }


}
