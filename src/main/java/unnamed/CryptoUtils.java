/*
 * Encrypts text with AES under a key derived from a passphrase string.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * AES over the text, keyed by the first 16 bytes of the key's SHA-256.
     */
    public static byte[] encrypt(String text, String key) throws Exception {
        // The UTF-8 passphrase is hashed to 32 bytes and the first 16 are kept, which gives an
        // AES-128 key whatever the passphrase length.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        // PKCS5 padding rounds the output up to whole 16-byte blocks: 5 bytes of text become 16,
        // and 16 become 32.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }
}
